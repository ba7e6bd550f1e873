/*
 * Lists the notification messages stored locally for the logged-in user, using receive ID "0" when
 * nobody is logged in. The list reloads from MessageDao on every resume, and again whenever a
 * "com.PelbeVan.print.message" broadcast arrives while the screen is in the foreground. Tapping a
 * message opens the feedback, order detail or generic details screen according to its message
 * type, then marks it read. Menu actions mark all messages read or delete the read ones, and each
 * is followed by a reload. The receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package com.PelbeVan.print.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.MessageAdapter;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.db.dao.MessageDao;
import com.PelbeVan.print.util.MyDataSave;
import com.google.gson.Gson;
import com.mivonia.base.base.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NotificationMessageListActivity extends BaseSwipeBackActivity {

	@ViewInject(R.id.listView)
	private ListView listView;
	private MessageAdapter messageAdapter;
	private MessageDao messageDao;
	private User loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_message_list);
		x.view().inject(this);
		messageDao = new MessageDao(context);
		// Old rows are purged once per creation, before the first load, so they never reach the
		// list.
		messageDao.delOldData();
		// The adapter starts empty; onResume always follows onCreate and fills it through
		// initData.
		List<MyMessage> messages = new ArrayList<>();
		messageAdapter = new MessageAdapter(context, messages);
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(itemClickListener);
		// The login user is read once here, and initData and both menu actions derive the receive
		// ID from it.
		loginUser = new MyDataSave(context).getLoginUser();
		// Clears every JPush notification from the tray, since the messages are now on screen.
		JPushInterface.clearAllNotifications(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means that coming back from a detail screen shows
		// the updated read state.
		initData();
		//注册广播
		IntentFilter mainFilter = new IntentFilter();
		mainFilter.addAction("com.PelbeVan.print.message");
		// Registered on each resume and removed in onPause; registering twice without the matching
		// unregister would pile up duplicate registrations.
		context.registerReceiver(messageReceiver, mainFilter);
	}

	private  void initData(){
		MyMessage myMessage = new MyMessage();
		// With no user, the query uses receive ID "0"; otherwise it uses the user id as text, so
		// 42 becomes "42". delAllRead and setReadAll repeat the same rule.
		if (loginUser == null){
			myMessage.setReceiveID("0");
		}else{
			myMessage.setReceiveID(""+ loginUser.getUserId());
		}
		List<MyMessage> myMessages = messageDao.getMyMessage(myMessage);
		messageAdapter.setAdapterData(myMessages);
		messageAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The adapter holds MyMessage items, so the item at the tapped position is cast back
			// to that type.
			MyMessage message = (MyMessage) adapterView.getItemAtPosition(position);
			Intent intent;

			if (message.getMsgType() == MyMessage.MessageType.用户反馈.getType()){
				intent = new Intent(context, FeedbackActivity.class);
				// 用户反馈 messages are deleted from the database when opened, not just marked read.
				messageDao.delMessage(message.get_id());
			}else if (message.getMsgType() ==  MyMessage.MessageType.新订单.getType()) {
				OrderListVo orderListVo = new OrderListVo();
				try {
					// The message data is JSON whose "orderId" is copied into an otherwise empty
					// OrderListVo; on a JSONException the id stays unset and the detail screen
					// still opens.
					JSONObject jsonObject = new JSONObject(message.getData());
					orderListVo.setOrderId(jsonObject.getString("orderId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent = new Intent(context, OrderDetailedActivity.class);
				intent.putExtra("OrderDetailed", new Gson().toJson(orderListVo));
			}else if (message.getMsgType() ==  MyMessage.MessageType.订单取消.getType()) {
				OrderListVo orderListVo = new OrderListVo();
				try {
					JSONObject jsonObject = new JSONObject(message.getData());
					orderListVo.setOrderId(jsonObject.getString("orderId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent = new Intent(context, OrderDetailedActivity.class);
				intent.putExtra("OrderDetailed", new Gson().toJson(orderListVo));
			}else {
				intent = new Intent(context, NotificationDetailsActivity.class);
				// Any other type passes the whole MyMessage as the "Message" extra for the details
				// screen.
				intent.putExtra("Message", message);
			}

			startActivity(intent);
			// Only unread messages (read flag 0) are updated; the list shows the change on the
			// next resume.
			if (message.getRead() == 0){
				messageDao.updateMessageStatus(message.get_id());
			}

		}
	};

	/**
	 * Fires on the "com.PelbeVan.print.message" broadcast and reloads the whole list from the
	 * database.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Must match the registerReceiver call in onResume.
		context.unregisterReceiver(messageReceiver);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notification_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case R.id.readAll:
				setReadAll();
				break;
			case R.id.delAllRead:
				delAllRead();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void delAllRead(){
		// Deletes by receive ID, using the same "0"-or-user-id rule as initData, and the reload
		// then removes the rows from view.
		messageDao.delMessageAll(loginUser == null ? "0" : ""+ loginUser.getUserId());
		showToastShort("已读消息已经清空");
		initData();
	}

	private void setReadAll(){
		// Marks every message for this receive ID as read; the reload refreshes how each row shows
		// its state.
		messageDao.updateMessageStatusAll(loginUser == null ? "0" : ""+ loginUser.getUserId());
		showToastShort("阅读状态已改变");
		initData();
	}
}
