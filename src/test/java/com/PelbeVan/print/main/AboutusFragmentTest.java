/*
 * Drives the about tab of MainActivity under Robolectric. It reads the version label and the badge
 * beside each entry, taps each entry, and checks which screen or dialer intent follows. The
 * helpers tab and badge walk the fragment manager and an entry's parent on every call, so each
 * check reads the live views at that moment. The first test also builds a second MainActivity, to
 * show which unread marks carry over into a fresh screen.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.activity.CompanyIntroductionActivity;
import com.PelbeVan.print.activity.FeedbackActivity;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.PrivacyActivity;
import com.PelbeVan.print.activity.ShoppingCartActivity;
import com.PelbeVan.print.activity.TroubleshootingActivity;
import com.PelbeVan.print.reciver.JPushReceiver;
import com.mivonia.view.BadgeView;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about tab (left menu 关于我们), against the stand-in (seed: support answered user 1001's question, unread). */
@RunWith(RobolectricTestRunner.class)
public class AboutusFragmentTest {

	/**
	 * Returns the view of the first AboutusFragment among the manager's fragments. With none, the
	 * test fails here rather than later on a null view.
	 */
	private static View tab(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof AboutusFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no about tab");
	}

	/** The badge BadgeView put beside the entry, or null when hidden. */
	private static String badge(MainActivity main, int entry) {
		// The badge is looked for among the siblings of the entry, so the entry's parent must hold
		// it. The first BadgeView found is used, and a parent without one fails the test.
		ViewGroup holder = (ViewGroup) tab(main).findViewById(entry).getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) {
				BadgeView badge = (BadgeView) holder.getChildAt(i);
				return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
			}
		}
		throw new AssertionError("no badge");
	}

	/**
	 * Builds a push message with only title and content set; every other field keeps its default.
	 */
	static NotificationMessage notice(String title, String content) {
		NotificationMessage message = new NotificationMessage();
		message.notificationTitle = title;
		message.notificationContent = content;
		return message;
	}

	@Test
	public void versionLabelAndBadgesForMessagesAndSupportReplies() throws Exception {
		MainActivity main = Tabs.open(R.id.menu8);
		// version name, then the first label of the print service host (127.0.0.1:<port> in runs)
		assertEquals("1.0-127", ((TextView) tab(main).findViewById(R.id.versionCode)).getText().toString());
		// The request log is the failure message, so a feedback badge that never reads "1" within
		// 10000 ms shows what the server was asked.
		assertTrue(PrintServiceStandIn.requests().toString(), Screens.waitFor(() -> "1".equals(badge(main, R.id.feedback)), 10000));
		assertEquals(null, badge(main, R.id.notificationMessage));

		// Hands a push straight to the receiver with the app context. The notification badge then
		// goes from hidden to "1".
		new JPushReceiver().onNotifyMessageArrived(Screens.app(), notice("系统通知", "今晚 23:00 维护"));
		Screens.idle(10);
		assertEquals("1", badge(main, R.id.notificationMessage));

		// reading the thread clears the support reply's unread mark at the server: the next visit shows no badge
		FeedbackActivity feedback = Tabs.tap(main, R.id.feedback);
		Screens.idle(300);
		// Checked on the first screen while the feedback screen is open: opening the thread is
		// enough to hide the feedback badge.
		assertEquals(null, badge(main, R.id.feedback));
		assertTrue(Screens.waitFor(() -> Screens.texts(feedback).contains("请打开蓝牙和定位后在打印机页面重新搜索。"), 10000));
		// A second MainActivity reads the badges afresh. The feedback check below therefore
		// reflects the server's state, not the first screen's views.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.menu8).performClick();
		Screens.idle(100);
		// The condition never holds and the result is ignored. The call only lets a second pass
		// for the feedback count to come back.
		Screens.waitFor(() -> false, 1000);
		assertEquals(null, badge(again, R.id.feedback));
		// The notification badge still reads "1" on the new screen, unlike the feedback one.
		assertEquals("1", badge(again, R.id.notificationMessage));
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		MainActivity main = Tabs.open(R.id.menu8);
		assertTrue(opens(main, R.id.companyIntroduction, CompanyIntroductionActivity.class).contains("公司介绍"));
		assertTrue(opens(main, R.id.shoppingCart, ShoppingCartActivity.class).contains("Your shopping cart is empty."));
		List<String> troubleshooting = opens(main, R.id.troubleshooting, TroubleshootingActivity.class);
		assertTrue(troubleshooting.toString(), troubleshooting.contains("疑难解答"));
		assertTrue(troubleshooting.toString().contains("Printer not found"));
		List<String> privacy = opens(main, R.id.privety, PrivacyActivity.class);
		assertTrue(privacy.toString(), privacy.toString().contains("Nothing is shared with third parties."));
		// For these two entries, only the opened screen's class is checked.
		opens(main, R.id.notificationMessage, NotificationMessageListActivity.class);
		opens(main, R.id.feedback, FeedbackActivity.class);

		// The phone entry first asks for confirmation in a dialog; only its positive button leads
		// on to the dialer.
		tab(main).findViewById(R.id.telephone).performClick();
		AlertDialog dial = Tabs.alert();
		assertTrue(Screens.texts(dial.getWindow().getDecorView()).contains("是否拨打: 400-000-0000"));
		dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(10);
		Intent call = shadowOf(main).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	/** Taps the entry and returns the texts of the screen it opened, checking which screen it is. */
	private static List<String> opens(MainActivity main, int entry, Class<? extends Activity> screen) {
		// Taps the entry on the current tab view, takes the next started screen and checks its
		// class before its texts are read.
		tab(main).findViewById(entry).performClick();
		Activity opened = Screens.next(main);
		assertEquals(screen, opened.getClass());
		return Screens.texts(opened);
	}
}
