/*
 * Handles push events from the JPush SDK: alias and tag results are logged and forwarded to
 * TagAliasOperatorHelper, arriving notifications are stored as messages, and opened notifications
 * lead to a screen. An arriving notification's extras hold a JSON object whose "data" field is
 * itself JSON text, and its msgType decides whether the order is fetched and printed, a
 * cancellation is passed on, or the message is only stored. Every arrival is saved through
 * MessageDao and then announced with the ACTION_MESSAGE broadcast. Printing and cancelling are
 * both gated by the "bluetooth_printer_order" preference, which defaults to on, and by a live
 * printer connection.
 */
package com.PelbeVan.print.reciver;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.OrderDetailedActivity;
import com.PelbeVan.print.activity.PrinterSupportActivity;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.EmptyBean;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.md.push.TagAliasOperatorHelper;
import com.mivonia.base.bean.ResultDesc;

import java.util.HashMap;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JIGUANG-Example";

    public JPushReceiver() {

    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.i("jpush", "别名设置: " + jPushMessage.getAlias());
        Log.i("jpush", jPushMessage.toString());

        // The shared helper gets the result as well; the error-code check below runs after it
        // either way.
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);

        int errorCode = jPushMessage.getErrorCode();
        // 推送设备超限, 清除对应用户设备
        if (errorCode == 6017 || errorCode == 6027) {
            // The body is a one-field JSON object holding the logged-in user's id as a string,
            // e.g. {"userId":"42"} for user 42.
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", "" + new MyDataSave(context).getLoginUser().getUserId());
            JSONObject jsonObject = new JSONObject(map);

            PostRequest postRequest = OkGo.<BaseResult<EmptyBean>>post(Urls.JPUSH_CLEAR)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .isMultipart(false);
            // Both callbacks are empty, so neither success nor failure of the clear request
            // changes anything on the device.
            postRequest.execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                @Override
                public void onSuccess(Response<BaseResult<EmptyBean>> response) {

                }

                @Override
                public void onError(Response<BaseResult<EmptyBean>> response) {

                }
            });
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.i("jpush", "标签设置: " + jPushMessage.getTags());
        Log.i("jpush", jPushMessage.toString());
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.i("jpush", "点击了通知");
        // Opening only navigates; the message was already stored when the notification arrived.
        gotoActivity(context, message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        Log.i("jpush", "收到通知");
        Log.i("jpush", message.toString());
        handlerMessage(context, message);
    }

    /**
     * Builds a MyMessage from the notification's title, content and extras, may start printing or
     * cancellation for order types, then stores it for the current user and broadcasts
     * ACTION_MESSAGE.
     */
    private void handlerMessage(Context context, NotificationMessage message) {


        String title = message.notificationTitle;
        String alert = message.notificationContent;
        String extras = message.notificationExtras;
        Log.i(TAG, "title = " + title);
        Log.i(TAG, "message = " + alert);
        Log.i(TAG, "extras = " + extras);


        User loginUser = new MyDataSave(context).getLoginUser();
        MyMessage myMessage = new MyMessage();
        myMessage.setTitle(title);
        myMessage.setContent(alert);
        myMessage.setData(extras);
        // The plain notification type stays in place when extras are null or when parsing fails
        // before msgType is read.
        int msgType = MyMessage.MessageType.通知.getType();


        if (extras != null) {
            try {
                // The "data" value is read as a string and parsed again, so it must be JSON text
                // nested inside the extras JSON; once msgType is read, the stored data becomes
                // that inner object instead of the raw extras.
                JSONObject extrasJson = new JSONObject(extras);
                JSONObject dataJson = new JSONObject(extrasJson.getString("data"));
                msgType = dataJson.getInt("msgType");
                myMessage.setData(dataJson.toString());

                // New orders play the success sound and try to print; cancellations play the error
                // sound and go through cancelOrder; other types are only stored.
                if (msgType == MyMessage.MessageType.新订单.getType()) {
                    ((Application) context.getApplicationContext()).playSuccessSound();
                    getOrderPrintData(context, dataJson.toString());
                } else if (msgType == MyMessage.MessageType.订单取消.getType()) {
                    ((Application) context.getApplicationContext()).playErrorSound();
                    cancelOrder(context, dataJson.toString());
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

        new MessageDao(context).add(myMessage);

        // Sent after the insert, so whoever handles ACTION_MESSAGE can already read this message.
        context.sendBroadcast(new Intent(ACTION_MESSAGE));
    }

    /**
     * Both order types open the order detail screen with the payload's "orderId"; any other type,
     * or no extras at all, opens the message list. Any exception while parsing is swallowed, so a
     * malformed payload opens nothing.
     */
    private void gotoActivity(Context context, NotificationMessage message) {
        String title = message.notificationTitle;
        String alert = message.notificationContent;
        String extras = message.notificationExtras;


        if (extras != null) {
            try {
                JSONObject extrasJson = new JSONObject(extras);
                JSONObject dataJson = new JSONObject(extrasJson.getString("data"));
                int msgType = dataJson.getInt("msgType");

                if (msgType == MyMessage.MessageType.新订单.getType()) {
                    OrderDetailedActivity.startActivity(context, dataJson.getString("orderId"));
                } else if (msgType == MyMessage.MessageType.订单取消.getType()) {
                    OrderDetailedActivity.startActivity(context, dataJson.getString("orderId"));
                } else {
                    Intent intent = new Intent(context, NotificationMessageListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, NotificationMessageListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same action string as MyReceiver.ACTION_MESSAGE, so a listener for it hears from either
     * receiver.
     */
    public static final String ACTION_MESSAGE = "com.PelbeVan.print.message";


    /**
     * Fetches print data for a new order and sends the bytes to the printer. It returns without
     * printing when the preference is off or no printer is connected, and opens
     * PrinterSupportActivity instead when the saved Bluetooth-support flag is false.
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
            // The order id comes from "oCode" here, while opening the notification uses "orderId"
            // from the same payload.
            queryOrderVo.setOrderId(json.getString("oCode"));
            queryOrderVo.setUserInfoId(new MyDataSave(activity).getLoginUser().getUserId());

            orderDao.getOrderPrinter(queryOrderVo, new MyBaseDao.HttpCallback<byte[]>() {
                @Override
                public void onSuccessCallback(byte[] data) {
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
     * Uses the same preference and connection gates as printing but no Bluetooth-support check
     * before delegating to JPushExtraOrderVo.cancelOrder; being static and public, it can be
     * called without a receiver instance.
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
