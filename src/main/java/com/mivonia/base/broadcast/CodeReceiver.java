/*
 * Opens one of two activities when a broadcast arrives whose data URI host matches one of two
 * fixed values. The first host also needs the application to report a debuggable build. The second
 * host works in any build. Any other host, or a missing URI, does nothing.
 */
package com.mivonia.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivonia.base.base.MyApplication;

/**
 * app运行时 通过拨号器拨打指定电话号码显示相应的界面
 */
public class CodeReceiver extends BroadcastReceiver {

    /**
     * 选服界面
     */
    public static final String ACTION_SELECT_SERVICE = "com.mivonia.base.server.code";
    /**
     * 设备型号
     */
    public static final String ACTION_VIEW_MODEL = "com.mivonia.base.Device.Model";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // The cast needs the application object to be MyApplication, or it throws
        // ClassCastException.
        MyApplication application = (MyApplication) context.getApplicationContext();
        if (uri != null) {
            String host = uri.getHost();
            if ("9353".equals(host) && application.isApkDebugable()) {
                Intent codeIntent = new Intent(ACTION_SELECT_SERVICE);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                codeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(codeIntent);
            } else if ("9425".equals(host)) {
                Intent codeIntent = new Intent(ACTION_VIEW_MODEL);
                codeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(codeIntent);
            }
        }
    }
}
