/*
 * Handles raw JPush broadcast intents. It is deprecated in favour of JPushReceiver and repeats
 * that class's message logic on Bundle extras. onReceive dispatches on the intent action: only
 * received and opened notifications lead to work, while registration, custom messages, rich-push
 * callbacks and connection changes are just logged. A received notification is stored through
 * MessageDao and announced with ACTION_MESSAGE, and new-order or cancellation types also trigger
 * printing or cancellation. An opened notification leads to a screen chosen by the same msgType
 * rules.
 */
package com.PelbeVan.print.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.jpush.android.helper.Logger;

import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.OrderDetailedActivity;
import com.PelbeVan.print.activity.PrinterSupportActivity;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.JPushExtraOrderVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.db.dao.MessageDao;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.remoteDao.OrderDao;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.PrinterUtil;
import com.mivonia.base.bean.ResultDesc;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 自定义接收器
 *
 * @Deprecated 使用 {@link JPushReceiver}
 */
@Deprecated
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outer catch swallows anything thrown during dispatch, including a missing extras
        // bundle on the branches that read it, so one bad intent does not crash the receiver.
        try {
            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));


            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

                handlerMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

                gotoActivity(context, bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Read from the intent itself, defaulting to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String ACTION_MESSAGE = "com.PelbeVan.print.message";

    /**
     * Reads title, alert and extra JSON from the bundle. The extra's "data" value is JSON text
     * that is parsed a second time, and its msgType replaces both the default notification type
     * and the stored data.
     */
    private void handlerMessage(Context activity, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String alert = bundle.getString("cn.jpush.android.ALERT");
        String ex = bundle.getString("cn.jpush.android.EXTRA");
        Log.i(TAG, "title = " + title);
        Log.i(TAG, "message = " + alert);
        Log.i(TAG, "extras = " + ex);


        User loginUser = new MyDataSave(activity).getLoginUser();
        MyMessage myMessage = new MyMessage();
        myMessage.setTitle(title);
        myMessage.setContent(alert);
        myMessage.setData(ex);
        int msgType = MyMessage.MessageType.通知.getType();


        if (ex != null) {
            try {
                JSONObject extrasJson = new JSONObject(ex);
                JSONObject dataJson = new JSONObject(extrasJson.getString("data"));
                msgType = dataJson.getInt("msgType");
                myMessage.setData(dataJson.toString());

                // New orders play the success sound and try to print; cancellations play the error
                // sound and go through cancelOrder; other types are only stored.
                if (msgType == MyMessage.MessageType.新订单.getType()) {
                    ((Application) activity.getApplicationContext()).playSuccessSound();
                    getOrderPrintData(activity, dataJson.toString());
                } else if (msgType == MyMessage.MessageType.订单取消.getType()) {
                    ((Application) activity.getApplicationContext()).playErrorSound();
                    cancelOrder(activity, dataJson.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        myMessage.setMsgType(msgType);

        // 有登录 存登录的信息的id 没有登录就是 0 的信息
        if (loginUser == null) {
            myMessage.setReceiveID("0");
        } else {
            myMessage.setReceiveID("" + loginUser.getUserId());
        }

        new MessageDao(activity).add(myMessage);

        // Broadcast after the insert, so listeners for ACTION_MESSAGE can already read this
        // message.
        activity.sendBroadcast(new Intent(ACTION_MESSAGE));
    }

    /**
     * Picks the screen by msgType as JPushReceiver does, except that the message-list intent
     * carries the whole notification bundle as extras.
     */
    private void gotoActivity(Context activity, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String alert = bundle.getString("cn.jpush.android.ALERT");
        String ex = bundle.getString("cn.jpush.android.EXTRA");
        if (ex != null) {
            try {
                JSONObject extrasJson = new JSONObject(ex);
                JSONObject dataJson = new JSONObject(extrasJson.getString("data"));
                int msgType = dataJson.getInt("msgType");

                // Both order types read "orderId"; if the key is missing the lookup throws, the
                // catch below swallows it, and nothing opens.
                if (msgType == MyMessage.MessageType.新订单.getType()) {
                    OrderDetailedActivity.startActivity(activity, dataJson.getString("orderId"));
                } else if (msgType == MyMessage.MessageType.订单取消.getType()) {
                    OrderDetailedActivity.startActivity(activity, dataJson.getString("orderId"));
                } else {
                    Intent intent = new Intent(activity, NotificationMessageListActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(activity, NotificationMessageListActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }


    }

    /**
     * Same gates as JPushReceiver's print path: preference off or no printer connection returns
     * silently, and a false Bluetooth-support flag opens PrinterSupportActivity instead of
     * printing.
     */
    private void getOrderPrintData(Context activity, String ex) {

        try {
            if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("bluetooth_printer_order", true)) {
                return;
            }
            if (!MainActivity.isPrinterConnection(activity.getApplicationContext())) {
                return;
            }
            if (!new MyDataSave(activity).getBluetoothIsSupport()) {
                Intent intent = new Intent(activity, PrinterSupportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            }

            OrderDao orderDao = new OrderDao(activity);
            JSONObject json = new JSONObject(ex);

            QueryOrderVo queryOrderVo = new QueryOrderVo();
            // "oCode" supplies the order id here, unlike the "orderId" key used when the
            // notification is opened.
            queryOrderVo.setOrderId(json.getString("oCode"));
            queryOrderVo.setUserInfoId(new MyDataSave(activity).getLoginUser().getUserId());

            orderDao.getOrderPrinter(queryOrderVo, new MyBaseDao.HttpCallback<byte[]>() {
                @Override
                public void onSuccessCallback(byte[] data) {
                    // The fetched bytes are sent to the printer as they are; onFailedCallback is
                    // empty, so a failed fetch is dropped.
                    PrinterUtil.execute(data);

                }

                @Override
                public void onFailedCallback(ResultDesc result) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the preference and connection gates but no Bluetooth-support check, then hands the
     * payload to JPushExtraOrderVo.cancelOrder.
     */
    public static void cancelOrder(Context activity, String ex) {
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("bluetooth_printer_order", true)) {
            return;
        }
        if (!MainActivity.isPrinterConnection(activity.getApplicationContext())) {
            return;
        }
        JPushExtraOrderVo.cancelOrder(activity, ex, true);

    }

}
