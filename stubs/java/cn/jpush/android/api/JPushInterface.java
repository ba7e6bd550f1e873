// Stand-in for the JPush Android client (client API), which no registry serves.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Plain stand-in: no push server is contacted. The stopped/resumed state is kept in memory, and
 * alias operations report their result to the app's JPushMessageReceiver subclass by a broadcast
 * to this package.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean stopped;

    public static synchronized void init(Context context) {
        stopped = false;
        Logger.d(TAG, "init " + context.getPackageName());
    }

    public static void onResume(Context context) {
        Logger.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Logger.d(TAG, "onPause " + context.getClass().getName());
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    /** Removes every notification this app shows. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        sendAliasResult(context, sequence, newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        sendAliasResult(context, sequence, null);
    }

    private static void sendAliasResult(Context context, int sequence, String result) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_KIND, JPushMessageReceiver.KIND_ALIAS);
        intent.putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, result);
        intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }
}
