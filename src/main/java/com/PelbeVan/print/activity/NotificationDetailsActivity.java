/*
 * Shows one notification message passed in as the serializable extra Message, putting its title,
 * receive time and content into three text views. Nothing is loaded or checked here, so the extra
 * must be present when the screen starts.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.MySwipeBackActivity;
import com.PelbeVan.print.bean.MyMessage;

/**
 * 通知消息详情, 消息由 "Message" 传入
 */
public class NotificationDetailsActivity extends MySwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        initTitle("消息详情", "MESSAGE DETAILS");
        MyMessage message = (MyMessage) getIntent().getSerializableExtra("Message");
        ((TextView) findViewById(R.id.messageTitle)).setText(message.getTitle());
        ((TextView) findViewById(R.id.receiveTime)).setText(message.getReceiveTime());
        ((TextView) findViewById(R.id.messageContent)).setText(message.getContent());
    }
}
