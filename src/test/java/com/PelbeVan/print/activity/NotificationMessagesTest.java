/*
 * Feeds pushes to JPushReceiver and checks NotificationMessageListActivity: which messages a user
 * sees, how each kind opens, and the read-all and delete-read menu items. The kind comes from a
 * JSON string under the extras' data key. No data opens NotificationDetailsActivity, msgType 1
 * opens OrderDetailedActivity with the order, and msgType 3 opens FeedbackActivity. A message
 * stored while logged out is shown to the logged-in user, but one stored for another user is not.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.reciver.JPushReceiver;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification inbox (about tab → 通知消息): pushes as JPushReceiver stores them, for the user and for everyone. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMessagesTest {

	/**
	 * Builds the notification the push library would deliver and hands it straight to the
	 * receiver's arrival callback.
	 */
	private static void push(String title, String content, String data) {
		NotificationMessage message = new NotificationMessage();
		message.notificationTitle = title;
		message.notificationContent = content;
		// The data JSON is escaped and nested as a string, so {"msgType":3} becomes
		// {"data":"{\"msgType\":3}"}; null data leaves the extras null.
		message.notificationExtras = data == null ? null : "{\"data\":\"" + data.replace("\"", "\\\"") + "\"}";
		new JPushReceiver().onNotifyMessageArrived(Screens.app(), message);
	}

	/**
	 * Lists each adapter item's title, tagged " (unread)" when getRead is 0, so one list shows
	 * both the titles and the read state.
	 */
	private static List<String> titles(NotificationMessageListActivity inbox) {
		ListView list = inbox.findViewById(R.id.listView);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MyMessage m = (MyMessage) list.getAdapter().getItem(i);
			titles.add(m.getTitle() + (m.getRead() == 0 ? " (unread)" : ""));
		}
		return titles;
	}

	/**
	 * Clicks the first row with this title through performItemClick, which runs the list's item
	 * listener, and returns that message; fails if no row has the title.
	 */
	private static MyMessage row(NotificationMessageListActivity inbox, String title) {
		ListView list = inbox.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MyMessage m = (MyMessage) list.getAdapter().getItem(i);
			if (m.getTitle().equals(title)) {
				list.performItemClick(null, i, i);
				return m;
			}
		}
		throw new AssertionError("no message " + title);
	}

	/** Logged out a push is for everyone (receive ID 0); logged in, for the user. */
	private static MainActivity pushesForEveryoneThenLogIn() throws Exception {
		// The first push arrives before any login.
		StandIn.start();
		push("系统维护", "今晚 23:00 维护", null);
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		push("新订单", "订单 260001", "{\"msgType\":1,\"orderId\":\"260001\",\"oCode\":\"260001\"}");
		push("用户反馈", "客服回复了您的反馈", "{\"msgType\":3}");
		// menu8 is the about tab, where the inbox entry is.
		main.findViewById(R.id.menu8).performClick();
		Screens.idle(100);
		return main;
	}

	@Test
	public void inboxListsTheUsersAndEveryonesMessagesAndOpensEachKind() throws Exception {
		MainActivity main = pushesForEveryoneThenLogIn();
		NotificationMessageListActivity inbox = Tabs.tap(main, R.id.notificationMessage);
		// containsAll tolerates other rows; the exact count is checked after the other user's
		// push.
		assertTrue(titles(inbox).containsAll(java.util.Arrays.asList("系统维护 (unread)", "新订单 (unread)", "用户反馈 (unread)")));
		// another user's push is not shown to this one
		MyDataSave save = new MyDataSave(inbox);
		com.PelbeVan.print.bean.User me = save.getLoginUser();
		com.PelbeVan.print.bean.User other = new com.PelbeVan.print.bean.User();
		other.setUserId(1002);
		// The saved login is user 1002 only while this push arrives, so the message is stored for
		// that user; the first user is restored before the inbox is read.
		save.setLoginUser(other);
		push("另一商户的订单", "订单 260009", null);
		save.setLoginUser(me);
		Screens.idle(10);
		assertEquals(3, titles(inbox).size());

		row(inbox, "系统维护");
		NotificationDetailsActivity details = Screens.next(inbox);
		assertTrue(Screens.texts(details).contains("今晚 23:00 维护"));
		assertTrue(Screens.texts(details).contains("系统维护"));

		row(inbox, "新订单");
		Intent order = shadowOf(inbox).getNextStartedActivity();
		assertEquals(OrderDetailedActivity.class.getName(), order.getComponent().getClassName());
		// The order reaches the detail screen as a JSON string extra named OrderDetailed.
		assertTrue(order.getStringExtra("OrderDetailed").contains("\"orderId\":\"260001\""));

		row(inbox, "用户反馈");
		assertEquals(FeedbackActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());

		// back on the list: the opened ones are read, the feedback message is gone
		inbox.sendBroadcast(new Intent("com.PelbeVan.print.message"));
		Screens.idle(10);
		// sorted lets the comparison ignore row order.
		assertEquals(sorted(java.util.Arrays.asList("系统维护", "新订单")), sorted(titles(inbox)));
	}

	@Test
	public void markAllReadThenDeleteReadEmptiesTheInbox() throws Exception {
		MainActivity main = pushesForEveryoneThenLogIn();
		NotificationMessageListActivity inbox = Tabs.tap(main, R.id.notificationMessage);
		// readAll marks each listed message read and shows a toast, so the titles lose their
		// unread tags.
		shadowOf(inbox).clickMenuItem(R.id.readAll);
		assertEquals("阅读状态已改变", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(sorted(java.util.Arrays.asList("系统维护", "新订单", "用户反馈")), sorted(titles(inbox)));
		// delAllRead removes the read messages, which leaves none because all were read.
		shadowOf(inbox).clickMenuItem(R.id.delAllRead);
		assertEquals("已读消息已经清空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(inbox).size());
	}

	@Test
	public void loggedOutTheMenuWorksOnEveryonesMessages() throws Exception {
		StandIn.start();
		push("系统维护", "今晚 23:00 维护", null);
		// The inbox is built directly with no login, so only the message for everyone is listed.
		ActivityController<NotificationMessageListActivity> screen = Robolectric.buildActivity(NotificationMessageListActivity.class).setup();
		NotificationMessageListActivity inbox = screen.get();
		assertEquals(java.util.Collections.singletonList("系统维护 (unread)"), titles(inbox));
		shadowOf(inbox).clickMenuItem(R.id.readAll);
		assertEquals(java.util.Collections.singletonList("系统维护"), titles(inbox));
		shadowOf(inbox).clickMenuItem(R.id.delAllRead);
		assertEquals(0, titles(inbox).size());
	}

	/**
	 * Sorts a copy and leaves the argument unchanged.
	 */
	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<>(list);
		java.util.Collections.sort(copy);
		return copy;
	}
}
