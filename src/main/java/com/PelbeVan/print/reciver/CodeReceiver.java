/*
 * Opens the server selection screen when a broadcast's data URI has the host "8806" and the
 * application reports a debuggable build; any other broadcast is ignored.
 */
package com.PelbeVan.print.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.PelbeVan.print.activity.ServerSelectActivity;
import com.mivonia.base.base.MyApplication;

public class CodeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        MyApplication myApplication = (MyApplication) context.getApplicationContext();

        if (uri != null && "8806".equals(uri.getHost()) && myApplication.isApkDebugable()) {
            Intent i = new Intent(context, ServerSelectActivity.class);
            // The receiver's context is not an activity, so startActivity needs the new-task flag
            // to launch a screen from it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
