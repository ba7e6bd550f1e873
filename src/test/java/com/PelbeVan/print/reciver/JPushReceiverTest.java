/*
 * Tests the app's handling of pushes by sending the broadcasts the push service would, then
 * observing the results: stored MyMessage rows, the badge beside tips8, sounds from the
 * Application's SoundPool, started screens, printed bytes and PrintServiceStandIn's recorded
 * requests. push and aliasResult build the JPushMessageReceiver intents, and extras nests a
 * payload as the receiver expects. Printing tests connect the printer through Takeaway.
 * forgetStartedScreens must empty the started-activity queue before a push, so the next started
 * intent is that push's.
 */
package com.PelbeVan.print.reciver;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.OrderSettingsActivity;
import com.PelbeVan.print.activity.OrderDetailedActivity;
import com.PelbeVan.print.activity.PrinterSupportActivity;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.db.dao.MessageDao;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.mivonia.view.BadgeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as JPush hands them to the app: the test does the push service's part only, broadcasting
 * cn.jpush.android.intent.RECEIVE_MESSAGE to the app (JPushReceiver, registered in the manifest) or the older
 * cn.jpush.android.intent.* actions (MyReceiver); the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	/**
	 * NEW_ORDER carries only the order reference. CANCELLED also carries store, customer, total
	 * and products, and the cancellation slip prints its order id and product.
	 */
	private static final String NEW_ORDER = "{\"msgType\":1,\"oCode\":\"MT260001\",\"orderId\":\"260001\"}";
	private static final String CANCELLED = "{\"msgType\":2,\"oCode\":\"ELM260002\",\"orderId\":\"260002\",\"platformType\":2,"
			+ "\"serialNo\":\"2\",\"storeName\":\"演示饿了么店\",\"userName\":\"李女士\",\"totalFee\":\"48.00\","
			+ "\"productList\":[{\"productName\":\"牛肉面\",\"productNum\":2,\"productPrice\":\"21.00\"}]}";
	private static final String NOTICE = "{\"msgType\":0}";

	/** Extras as JPush carries them: the payload as a JSON string under "data". */
	private static String extras(String data) {
		// Escaping each double quote nests the payload JSON as a string value; {"msgType":0}
		// becomes {"data":"{\"msgType\":0}"}.
		return "{\"data\":\"" + data.replace("\"", "\\\"") + "\"}";
	}

	/** JPush shows (arrived) or the user taps (opened) a notification. */
	private static void push(String kind, String title, String data) {
		// setPackage limits the broadcast to this app's own receivers.
		Intent intent = new Intent(JPushMessageReceiver.ACTION).setPackage(Screens.app().getPackageName());
		intent.putExtra(JPushMessageReceiver.EXTRA_KIND, kind);
		intent.putExtra(JPushMessageReceiver.EXTRA_TITLE, title);
		intent.putExtra(JPushMessageReceiver.EXTRA_CONTENT, title + "，请及时处理");
		// With a null payload no extras key is sent at all, a case the last opened-notice push
		// checks.
		if (data != null) {
			intent.putExtra(JPushMessageReceiver.EXTRA_EXTRAS, extras(data));
		}
		Screens.app().sendBroadcast(intent);
		Screens.idle(10);
	}

	private static void arrives(String title, String data) {
		push(JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, title, data);
	}

	/** JPush reports the result of an alias operation. */
	private static void aliasResult(String alias, int errorCode) {
		Intent intent = new Intent(JPushMessageReceiver.ACTION).setPackage(Screens.app().getPackageName());
		intent.putExtra(JPushMessageReceiver.EXTRA_KIND, JPushMessageReceiver.KIND_ALIAS);
		intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias);
		intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
		Screens.app().sendBroadcast(intent);
		Screens.idle(10);
	}

	/** The printer link is a static field of the main screen: the next test starts without one. */
	@After
	public void tearDown() throws Exception {
		connected(false);
	}

	private static void connected(boolean value) throws Exception {
		// isConnected is found by name and made accessible; setBoolean with a null target is how a
		// static field is written.
		Field connected = MainActivity.class.getDeclaredField("isConnected");
		connected.setAccessible(true);
		connected.setBoolean(null, value);
	}

	/** Bluetooth on, the stand-in printer paired and tapped on the printer tab, as the user does. */
	private static void connectPrinter(MainActivity main) throws Exception {
		// The flag is cleared before Takeaway.connectPrinter runs, so every connection starts from
		// the unset state.
		connected(false);
		Takeaway.connectPrinter(main);
	}

	/** The printer is not one of the brand's: the app opens the support screen and prints no order. */
	private static void supportScreenOpensAndNothingPrints() throws Exception {
		// The next started activity must be PrinterSupportActivity, so callers empty the queue
		// first to make sure it is this push's screen.
		assertEquals(PrinterSupportActivity.class.getName(),
				shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
		// The condition is never true, so waitFor simply waits 1000 ms, giving any print time to
		// happen before the checks that none did.
		Screens.waitFor(() -> false, 1000);
		assertEquals(0, calls("/order/cloudPrintBT"));
		// Decoding the printed bytes as GBK makes the Chinese text searchable for the word the
		// order slips contain.
		assertFalse(new String(Takeaway.printed(), "GBK").contains("订单"));
	}

	/** Screens started so far (the Bluetooth prompt of the start) are behind the user. */
	private static void forgetStartedScreens() {
		// Each call removes one intent from Robolectric's queue, and the empty loop stops at the
		// first null, leaving the queue empty.
		while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
		}
	}

	private static SoundPool sounds() throws Exception {
		// soundPool is a private field of Application, read reflectively so that Robolectric's
		// shadow can report which sound resources were played.
		Field field = Application.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(Screens.app());
	}

	/** The number the badge beside the view shows, or null while it is hidden. */
	private static String badge(View target) {
		// The badge is the first BadgeView among the target's siblings in its parent. A parent
		// without one fails the test.
		ViewGroup holder = (ViewGroup) target.getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) {
				BadgeView badge = (BadgeView) holder.getChildAt(i);
				return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
			}
		}
		throw new AssertionError("no badge");
	}

	/** About tab (left menu 关于我们) → 通知消息: the titles listed. */
	private static List<String> inbox(MainActivity main) {
		main.findViewById(R.id.menu8).performClick();
		Screens.idle(100);
		main.findViewById(R.id.notificationMessage).performClick();
		// Screens.next yields the started inbox screen; its adapter items are MyMessage rows, read
		// here for their titles.
		NotificationMessageListActivity inbox = Screens.next(main);
		ListView list = inbox.findViewById(R.id.listView);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((MyMessage) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** The messages stored for the user (and for everyone). */
	private static List<MyMessage> messages(String userId) {
		MyMessage query = new MyMessage();
		query.setReceiveID(userId);
		// The query carries only the receive id, and MessageDao does the matching.
		return new MessageDao(Screens.app()).getMyMessage(query);
	}

	private static long calls(String path) {
		// Counts recorded requests that contain the path anywhere in their text.
		return PrintServiceStandIn.requests().stream().filter(r -> r.contains(path)).count();
	}

	@Test
	public void newOrderIsStoredForTheUserBeepsShowsOnTheBadgeAndPointsToTheBrandsPrinters() throws Exception {
		MainActivity main = Takeaway.openTab();
		connectPrinter(main);
		// The badge is hidden before the push, so the 1 afterwards comes from this push alone.
		assertNull(badge(main.findViewById(R.id.tips8)));
		forgetStartedScreens();

		arrives("新订单", NEW_ORDER);
		supportScreenOpensAndNothingPrints();
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.beep));
		assertEquals("1", badge(main.findViewById(R.id.tips8)));

		List<MyMessage> stored = messages("1001");
		// Exactly one message is stored for 1001, with that id as receiver and the payload's
		// msgType 1.
		assertEquals(1, stored.size());
		assertEquals("1001", stored.get(0).getReceiveID());
		assertEquals(1, stored.get(0).getMsgType());
		assertEquals(Collections.singletonList("新订单"), inbox(main));
	}

	@Test
	public void cancellationBuzzesAndPrintsTheCancellationSlip() throws Exception {
		MainActivity main = Takeaway.openTab();
		connectPrinter(main);
		arrives("订单取消", CANCELLED);
		// The slip must show its heading, the payload's order id and the product name from
		// productList.
		assertTrue(Takeaway.printedText("订单已取消"));
		assertTrue(Takeaway.printedText("订单号: 260002"));
		assertTrue(Takeaway.printedText("牛肉面"));
		// A cancellation plays scan_error and never beep, so it sounds different from a new order.
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.scan_error));
		assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void noticeArrivingWhileLoggedOutIsForEveryUser() throws Exception {
		StandIn.start();
		arrives("系统维护", NOTICE);
		// The notice arrives before any login and is stored for no particular user, so a login
		// with a different phone number still sees it in the badge and the inbox.
		MainActivity main = StandIn.login("13800138001", "654321");
		assertEquals("1", badge(main.findViewById(R.id.tips8)));
		assertEquals(Collections.singletonList("系统维护"), inbox(main));
		assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void openingAnOrderNotificationShowsTheOrderAndANoticeTheInbox() throws Exception {
		StandIn.start();
		StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		push(JPushMessageReceiver.KIND_NOTIFICATION_OPENED, "新订单", NEW_ORDER);
		// Opening an order notification starts OrderDetailedActivity; Screens.start creates it
		// from the recorded intent, and Takeaway.loaded runs before its texts are read.
		OrderDetailedActivity detail = Screens.start(shadowOf(Screens.app()).getNextStartedActivity());
		Takeaway.loaded(detail);
		Screens.idle(100);
		List<String> texts = Screens.texts(detail);
		// Customer and dish come from order 260001 as loaded, since the NEW_ORDER push carries
		// neither.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("260001", "张先生", "宫保鸡丁")));

		push(JPushMessageReceiver.KIND_NOTIFICATION_OPENED, "系统维护", NOTICE);
		assertEquals(NotificationMessageListActivity.class.getName(),
				shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
		// Even with no extras, an opened notification still leads to the inbox.
		push(JPushMessageReceiver.KIND_NOTIFICATION_OPENED, "系统维护", null);
		assertEquals(NotificationMessageListActivity.class.getName(),
				shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggingInSetsTheAliasAndOnlyDeviceLimitErrorsClearTheUsersDevicesOnTheServer() throws Exception {
		StandIn.start();
		StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		MyDataSave saved = new MyDataSave(Screens.app());
		// The alias is set after login, not during it, so the test polls MyDataSave for 1001 for
		// up to 5000 ms.
		assertTrue(Screens.waitFor(() -> "1001".equals(saved.getJpushAlias()), 5000));

		aliasResult("1001", 6002);   // timeout: retried later, nothing cleared
		aliasResult("1001", 6017);
		aliasResult("1001", 6027);
		// The first result leads to no clear and each of the other two to one, so exactly two
		// clears for 1001 must reach PrintServiceStandIn.
		assertTrue(Screens.waitFor(() -> PrintServiceStandIn.pushClears().size() == 2, 10000));
		assertEquals(Arrays.asList("1001", "1001"), PrintServiceStandIn.pushClears());
	}

	@Test
	public void withBluetoothOrderPrintingOffNoOrderPrintsAndNoScreenOpens() throws Exception {
		MainActivity main = Takeaway.openTab();
		connectPrinter(main);

		// 外卖设置 → 订单设置: the user turns Bluetooth order printing off
		OrderSettingsActivity settings = Takeaway.tap(main, R.id.orderSettings);
		Takeaway.loaded(settings);
		((Switch) settings.findViewById(R.id.printerSwitch)).performClick();
		forgetStartedScreens();
		arrives("新订单", NEW_ORDER);
		arrives("订单取消", CANCELLED);
		// The forced 1000 ms wait gives both pushes time to print or open a screen before the
		// absence of both is checked.
		Screens.waitFor(() -> false, 1000);
		assertFalse(new String(Takeaway.printed(), "GBK").contains("订单"));
		assertNull(shadowOf(Screens.app()).getNextStartedActivity());
		// both pushes are in the inbox
		assertEquals(2, messages("1001").size());
	}

	@Test
	public void olderReceiverPointsNewOrdersToTheBrandsPrintersAndOpensTheInboxWithTheNotification() throws Exception {
		MainActivity main = Takeaway.openTab();
		connectPrinter(main);
		forgetStartedScreens();
		// The older receiver reads cn.jpush.android.* extras: the title, the alert text and the
		// payload under EXTRA, built by the same extras helper.
		Intent received = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(Screens.app().getPackageName());
		received.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新订单");
		received.putExtra("cn.jpush.android.ALERT", "订单 260003");
		received.putExtra("cn.jpush.android.EXTRA", extras("{\"msgType\":1,\"oCode\":\"MT260003\",\"orderId\":\"260003\"}"));
		Screens.app().sendBroadcast(received);
		Screens.idle(10);
		supportScreenOpensAndNothingPrints();
		assertEquals("1", badge(main.findViewById(R.id.tips8)));

		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(Screens.app().getPackageName());
		opened.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "系统维护");
		opened.putExtra("cn.jpush.android.EXTRA", extras(NOTICE));
		Screens.app().sendBroadcast(opened);
		Screens.idle(10);
		// The started inbox intent must carry the notification title under the same key it arrived
		// with.
		Intent inbox = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(NotificationMessageListActivity.class.getName(), inbox.getComponent().getClassName());
		assertEquals("系统维护", inbox.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
	}
}
