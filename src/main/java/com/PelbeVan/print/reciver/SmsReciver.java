/*
 * Turns an incoming SMS broadcast into a MySMS and hands it to an optional listener. A long text
 * can arrive as several PDUs: their bodies are concatenated in order, while the sender and the
 * formatted timestamp are overwritten on each pass and so come from the last part. With no
 * listener set, the message is only logged, without its body.
 */
package com.PelbeVan.print.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.PelbeVan.print.bean.MySMS;
import com.mivonia.base.base.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmsReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // "pdus" holds one byte array per message part.
            Object[] smsObjects = (Object[]) bundle.get("pdus");

            String addressee = "";
            String body = "";
            String time = "";

            for (Object object : smsObjects) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) object);
                addressee = smsMessage.getOriginatingAddress();

                // For two parts "Hello " and "world" the body becomes "Hello world".
                body += smsMessage.getMessageBody();

                Date date = new Date(smsMessage.getTimestampMillis());
                // Formats the part's timestamp in device local time, e.g. "2020-01-02 13:04:05".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                time = simpleDateFormat.format(date);
            }

            // 短信内容可能含验证码, 不写入日志
            Log.i("sms", "收到短信: " + addressee + " | " + time);

            if (smsReceiveListener != null) {
                MySMS mySMS = new MySMS();
                mySMS.setAddressee(addressee);
                mySMS.setContent(body);
                mySMS.setDate(time);
                smsReceiveListener.onSMSReceive(mySMS);
            }
        }
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns delivery off.
     */
    private SMSReceiveListener smsReceiveListener;

    public void setSMSReceiveListener(SMSReceiveListener smsReceiveListener) {
        this.smsReceiveListener = smsReceiveListener;
    }


    public interface SMSReceiveListener {
        void onSMSReceive(MySMS mySMS);
    }
}
