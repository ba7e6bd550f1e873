/*
 * Stops the system soft keyboard from opening for one EditText and keeps it hidden for the whole
 * activity window, so another input view can fill the field.
 */
package com.mivonia.view.keyboard;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.reflect.Method;

/**
 * 输入框工具
 */
public class EditTextUtil {

    /**
     * 隐藏系统键盘：输入框获得焦点时不再弹出软键盘，光标和选择照常
     */
    public static void setInputHidden(Activity activity, EditText editText) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            // 低版本此方法已存在但未公开
            try {
                // Reflective call for releases before API 21; any failure is only printed, leaving
                // just the window-level setting in effect.
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
