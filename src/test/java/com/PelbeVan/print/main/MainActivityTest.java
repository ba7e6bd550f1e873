package com.PelbeVan.print.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.calendar.CalendarFragment;
import com.PelbeVan.print.db.dao.MessageDao;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.mivonia.base.base.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the left menu's nine tabs, its badges and the "menuTab" extra. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The feedback count goes to the form service of the app's server setting (config.xml's by default).
		((MyApplication) Screens.app()).getConfig().saveServerURL("http://127.0.0.1:" + PrintServiceStandIn.httpPort() + "/service");
	}

	private static int titleImage(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.titleImage)).getDrawable()).getCreatedFromResId();
	}

	/** The tab fragment now shown on the right. */
	private static Class<?> shownTab(MainActivity main) {
		List<Class<?>> shown = new ArrayList<>();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.getId() == R.id.rightFrameLayout && fragment.isVisible()) {
				shown.add(fragment.getClass());
			}
		}
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	/** The badge hung on a left menu entry: its text, or "" while hidden. */
	private static String badge(MainActivity main, int tipsId) {
		ViewGroup container = (ViewGroup) main.findViewById(tipsId).getParent();
		TextView badge = (TextView) container.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void eachTabOpensFromTheLeftMenuWithItsTitle() throws Exception {
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		assertEquals(TextEditorFragment.class, shownTab(main));
		assertEquals(R.drawable.title_text_editor, titleImage(main));

		Object[][] tabs = {
				{R.id.menu2, ImageEditorFragment.class, R.drawable.title_sourec_material_editor},
				{R.id.menu3, SmallTicketEditFragment.class, R.drawable.title_small_ticket_editor},
				{R.id.menu4, TakeawayFragment.class, R.drawable.title_takeout_order},
				{R.id.menu5, PrinterFragment.class, R.drawable.title_printer_setting},
				{R.id.menu6, SettingsFragment.class, R.drawable.title_my_settings},
				{R.id.menu7, BarcodeEditorFragment.class, R.drawable.title_barcode_editor},
				{R.id.menu8, AboutusFragment.class, R.drawable.title_abutus},
				{R.id.menu9, CalendarFragment.class, R.drawable.title_calendar_wallet},
				{R.id.menu1, TextEditorFragment.class, R.drawable.title_text_editor},
		};
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			Screens.idle(300);
			assertEquals(tab[1], shownTab(main));
			assertEquals(tab[2], titleImage(main));
		}
	}

	@Test
	public void badgesCountUnreadMessagesAndFeedback() throws Exception {
		// Stored as the push receiver stores them: one to user 1001, one to everyone, one to another user.
		MessageDao messages = new MessageDao(Screens.app());
		for (String receiver : new String[]{"1001", "0", "1002"}) {
			MyMessage message = new MyMessage();
			message.setTitle("通知");
			message.setContent("新功能上线");
			message.setReceiveID(receiver);
			messages.add(message);
		}
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		assertEquals("2", badge(main, R.id.tips8));
		assertEquals("1", badge(main, R.id.tips6));

		// The About tab asks the server for unread feedback replies (one in the seed) and the badge adds them.
		main.findViewById(R.id.menu8).performClick();
		Screens.waitFor(() -> "3".equals(badge(main, R.id.tips8)), 20000);
		assertEquals("3", badge(main, R.id.tips8));
	}

	@Test
	public void menuTabExtraFromThePrintListReachesTheRunningMainScreen() throws Exception {
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		ActivityInfo info = main.getPackageManager().getActivityInfo(main.getComponentName(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

		main.findViewById(R.id.titleInsert).performClick();
		PrinterLinkedListActivity list = Screens.next(main);
		list.findViewById(R.id.barcode).performClick();
		Intent back = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		// singleTask: the system hands the intent to the running main screen.
		main.onNewIntent(back);
		Screens.idle(300);
		assertEquals(BarcodeEditorFragment.class, shownTab(main));
		assertEquals(R.drawable.title_barcode_editor, titleImage(main));
	}

	@Test
	public void recreatedMainScreenShowsOneTabAtATime() throws Exception {
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		main.findViewById(R.id.menu5).performClick();
		Screens.idle(300);
		// rotation: the system saves the screen's state and builds it anew
		main.recreate();
		Screens.idle(300);
		MainActivity again = (MainActivity) MainActivity.context;
		assertTrue(again != main);
		shownTab(again);
		again.findViewById(R.id.menu8).performClick();
		Screens.idle(300);
		assertEquals(AboutusFragment.class, shownTab(again));
		assertEquals(R.drawable.title_abutus, titleImage(again));
	}
}
