/*
 * Shows toasts through one shared static Toast. A new message replaces the text of that toast
 * instead of queueing another one, and show is called again only when its view is absent or not
 * attached.
 */
package com.mivonia.base.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class MyToast {
    /**
     * These match the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they are passed
     * straight to setDuration.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    /**
     * Created on the first call with that call's context and reused after that; contexts passed
     * later are used only to look up string resources.
     */
    private static Toast toast;

    /**
     * 提示框
     */
    public static void showToast(Context context, String text, int duration){
        // Reusing the instance lets a new message overwrite a toast that is on screen.
        if(toast!=null){
            toast.setText(text);
        }else {
            toast = Toast.makeText(context, text, duration);
        }
        // Any value other than LENGTH_LONG is treated as short.
        if(duration == LENGTH_LONG){
            toast.setDuration(LENGTH_LONG);
        }else {
            toast.setDuration(LENGTH_SHORT);
        }
        // If the view is already attached, the setText above has updated it in place. When getView
        // returns null, show is always called.
        if(toast.getView() == null || toast.getView().getParent() == null){
            toast.show();
        }
    }

    /**
     * 提示框
     */
    public static void showToast(Context context, int resId, int duration){
        // Resolves the resource id to a string and delegates to the text overload.
        showToast(context,
                context.getResources().getString(resId),
                duration);
    }

    /**
     * 短提示
     */
    public static void showToastShort(Context context, String text){
        showToast(context, text, LENGTH_SHORT);
    }

    /**
     * 短提示
     */
    @Deprecated
    public static void showToastShort(Context context, int resId){
        showToast(context, resId, LENGTH_SHORT);
    }

    /**
     * 长提示
     */
    public static void showToastLong(Context context, String text){
        showToast(context, text, LENGTH_LONG);
    }

    /**
     * 长提示
     */
    @Deprecated
    public static void showToastLong(Context context, int resId){
        showToast(context, resId, LENGTH_LONG);
    }
}
