// Stand-in for the JPush Android client (the app's push receiver base), which no registry serves.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Receives the broadcasts of the stand-in push client (action {@link #ACTION}, registered for the
 * app's subclass in the manifest) and turns them into the callbacks below. A notification is
 * delivered by broadcasting {@link #ACTION} with EXTRA_KIND = KIND_NOTIFICATION_ARRIVED or
 * KIND_NOTIFICATION_OPENED and the title, content and extras in EXTRA_TITLE, EXTRA_CONTENT and
 * EXTRA_EXTRAS.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String KIND_ALIAS = "alias";
    public static final String KIND_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String KIND_NOTIFICATION_OPENED = "notification_opened";

    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_CONTENT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRAS = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_ALIAS.equals(kind)) {
            JPushMessage message = new JPushMessage(intent.getIntExtra(EXTRA_SEQUENCE, 0),
                    intent.getStringExtra(EXTRA_ALIAS),
                    intent.getIntExtra(EXTRA_ERROR_CODE, 0));
            onAliasOperatorResult(context, message);
        } else if (KIND_NOTIFICATION_ARRIVED.equals(kind) || KIND_NOTIFICATION_OPENED.equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
            message.notificationContent = intent.getStringExtra(EXTRA_CONTENT);
            message.notificationExtras = intent.getStringExtra(EXTRA_EXTRAS);
            if (KIND_NOTIFICATION_ARRIVED.equals(kind)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        }
    }

    /** Result of JPushInterface.setAlias / deleteAlias. Nothing to do by default. */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** Result of a tag operation (this stand-in has none). Nothing to do by default. */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** A notification was shown. Nothing to do by default. */
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    /** The user opened a notification. Nothing to do by default. */
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
