/*
 * Exercises the print settings screen of the settings tab: the dialog chain on the first visit,
 * switching the print target between a Bluetooth printer and the WIFI or GPRS cloud printer, the
 * cutter and feed-line settings the server keeps per user, the update check, and how the order
 * sound setting affects incoming order pushes. openSettings starts SettingsActivity through a
 * controller, so a test can destroy it and open a fresh one. loaded waits until the fragment holds
 * the cutter setting from the server before any preference is read. requests counts recorded
 * server requests by path, which lets tests prove what was or was not sent.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.reciver.JPushReceiver;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.mivonia.base.activity.APPUpdateTipsActivity;
import com.mivonia.base.service.CheckUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's print settings screen, against the stand-in (seed: user 1001 cuts no paper, feeds 3 lines). */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {

	/** Taps the tab's settings entry; the controller lets the test leave the screen again. */
	private static ActivityController<SettingsActivity> openSettings(MainActivity main) {
		// The tap only records an intent; buildActivity with that intent and setup runs create,
		// start and resume, so the screen really exists afterwards.
		main.findViewById(R.id.settings).performClick();
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static SettingsPreferenceFragment shown(SettingsActivity settings) {
		Screens.idle(10);
		// The preference fragment is placed in android.R.id.content; the short idle before lets a
		// pending fragment transaction commit.
		return (SettingsPreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The fragment on screen once its cutter setting came from the server. */
	private static SettingsPreferenceFragment loaded(SettingsActivity settings) throws Exception {
		// A null cutter config means the server's answer has not arrived yet; polling it keeps
		// tests from reading default preference values.
		assertTrue(Screens.waitFor(() -> shown(settings).getCutterConfig() != null, 10000));
		return shown(settings);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Screens.idle(10);
	}

	private static void tap(SettingsPreferenceFragment fragment, String key) {
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
		Screens.idle(10);
	}

	/**
	 * Counts by substring, so a path such as "sysconfig/saveCutSwitch" matches however the full
	 * request text is built.
	 */
	private static int requests(String path) {
		int n = 0;
		for (String r : PrintServiceStandIn.requests()) {
			if (r.contains(path)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void firstVisitDialogChainStoresTheChoicesAndSendsTheCutterToTheServer() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		ActivityController<SettingsActivity> screen = openSettings(main);
		SettingsActivity settings = screen.get();
		// The first dialog of the chain chooses the print target; its positive button is the
		// Bluetooth choice.
		AlertDialog target = Tabs.alert();
		assertEquals(settings.getString(R.string.print_bluetooth), target.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(target, DialogInterface.BUTTON_POSITIVE);
		// The remaining dialogs are answered only after the cutter setting has loaded.
		loaded(settings);
		click(Tabs.alert(), DialogInterface.BUTTON_POSITIVE);   // auto-connect: yes
		AlertDialog sound = Tabs.alert();
		assertEquals("不提示", sound.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		click(sound, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog cutter = Tabs.alert();
		assertEquals("自动切纸", cutter.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(cutter, DialogInterface.BUTTON_POSITIVE);

		assertTrue(Tabs.toast("保存成功"));
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// Each answer is read back from default shared preferences with a default opposite to the
		// expected value, so a missing write fails the test.
		assertEquals("Bluetooth", prefs.getString(SettingsActivity.KEY_PRINT_TARGET, null));
		assertTrue(prefs.getBoolean(SettingsActivity.KEY_BLUETOOTH_AUTO_CONNECT, false));
		assertFalse(prefs.getBoolean(SettingsActivity.KEY_PLAY_ORDER_HINT, true));

		// the server keeps the cut: the next visit (no dialogs now) shows it on
		screen.pause().stop().destroy();
		SettingsActivity again = openSettings(main).get();
		// The first-visit flag is now false, which is why no dialogs appear on this visit.
		assertFalse(new MyDataSave(again).getNewSettingsTips());
		SettingsPreferenceFragment fragment = loaded(again);
		assertTrue(((SwitchPreference) fragment.findPreference("key_cutter")).isChecked());
		// no entry that nothing handles: no test-printer or privacy entry
		assertNull(fragment.findPreference(SettingsActivity.KEY_TEST_BINDING));
		assertNull(fragment.findPreference(SettingsActivity.KEY_PRIVACY_POLICY));
		assertTrue(SettingsActivity.isCutter(again));

		// with the order sound switched off a new order push plays nothing; switched on it beeps
		SoundPool sounds = soundPool();
		// msgType 1 builds a new-order push; with the order sound off, no beep is played for it.
		new JPushReceiver().onNotifyMessageArrived(Screens.app(), order(1, "260001"));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.beep));
		// Tapping the preference turns play_order_hint on, so the next push, with a different
		// order id, plays the beep.
		tap(fragment, "play_order_hint");
		new JPushReceiver().onNotifyMessageArrived(Screens.app(), order(1, "260002"));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void wifiTargetSendsTextPrintsToTheCloudPrinterAndBluetoothTakesThemBack() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		ActivityController<SettingsActivity> screen = openSettings(main);
		click(Tabs.alert(), DialogInterface.BUTTON_NEUTRAL);   // "WIFI or GPRS printer": the chain ends
		Preference target = loaded(screen.get()).findPreference("print_target");
		assertEquals("WIFI或GPRS打印机", target.getTitle().toString());
		// The settings screen is destroyed before the text print, so printing below runs with only
		// the stored target.
		screen.pause().stop().destroy();

		main.findViewById(R.id.menu1).performClick();
		Screens.idle(100);
		TextPrinterActivity text = Tabs.tap(main, R.id.text);
		((EditText) text.findViewById(R.id.inputContent)).setText("云打印测试");
		text.findViewById(R.id.printer).performClick();
		assertTrue(Tabs.toast("数据已经提交到打印机"));
		// Exactly one printTest request proves the text went to the cloud printer, and went once.
		assertEquals(1, requests("/printapp/printer/printTest"));

		// back to Bluetooth through the list on the settings screen
		main.findViewById(R.id.menu6).performClick();
		SettingsActivity settings = openSettings(main).get();
		SettingsPreferenceFragment fragment = loaded(settings);
		tap(fragment, "print_target");
		// Item 0 of the choice list is the Bluetooth printer; performItemClick with a null view
		// still calls the list's item click handler.
		ListView choices = (Tabs.alert()).getListView();
		assertEquals("Bluetooth printer", choices.getAdapter().getItem(0).toString());
		choices.performItemClick(null, 0, 0);
		Screens.idle(10);
		assertEquals("蓝牙打印机", fragment.findPreference("print_target").getTitle().toString());
		assertEquals(SettingsActivity.PrintTarget.Bluetooth, SettingsActivity.getPrintTarget(settings));

		// Printing again after the switch must send no further request: after a fixed 500 wait the
		// count is still 1.
		text.findViewById(R.id.printer).performClick();
		Screens.waitFor(() -> false, 500);
		assertEquals(1, requests("/printapp/printer/printTest"));
	}

	@Test
	public void cutterOffAndFeedLinesAreKeptByTheServerForTheUser() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		// Clearing the first-visit flag skips the dialog chain, so the fragment can be used at
		// once.
		new MyDataSave(main).saveNewSettingsTips(false);
		SettingsActivity settings = openSettings(main).get();
		SettingsPreferenceFragment fragment = loaded(settings);
		EditTextPreference lines = (EditTextPreference) fragment.findPreference("key_cutter_line");
		// The summary carries the seeded feed count of 3 lines.
		assertEquals("打印结束继续走纸(3)行", lines.getSummary().toString());

		// cutter on hides the feed lines, off shows them again
		tap(fragment, "key_cutter");
		assertTrue(Tabs.toast("保存成功"));
		assertEquals(null, fragment.findPreference("key_cutter_line"));
		tap(fragment, "key_cutter");
		assertNotNull(fragment.findPreference("key_cutter_line"));

		// The EditTextPreference dialog takes the new count 5; its positive button stores it and
		// updates the summary.
		tap(fragment, "key_cutter_line");
		lines.getEditText().setText("5");
		click((AlertDialog) lines.getDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("打印结束继续走纸(5)行", lines.getSummary().toString());
		// Three changes were made, cutter on, cutter off and the line count, and the test waits
		// for three saveCutSwitch requests, one for each.
		assertTrue(Screens.waitFor(() -> requests("sysconfig/saveCutSwitch") == 3, 10000));
		Screens.waitFor(() -> false, 300);

		// they come back from the server on the next visit
		SettingsActivity again = openSettings(main).get();
		SettingsPreferenceFragment reloaded = loaded(again);
		// On a new screen the server's values come back: cutter off and 5 lines, and getCutterLine
		// returns the same count as an int.
		assertFalse(((SwitchPreference) reloaded.findPreference("key_cutter")).isChecked());
		assertEquals("5", ((EditTextPreference) reloaded.findPreference("key_cutter_line")).getText());
		assertEquals(5, SettingsActivity.getCutterLine(again));
	}

	@Test
	public void checkForUpdatesOffersTheNewerVersion() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		new MyDataSave(main).saveNewSettingsTips(false);
		SettingsActivity settings = openSettings(main).get();
		tap(loaded(settings), "check_update");
		assertEquals("正在检查更新, 请稍后...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Intent check = null;
		// Drains every started service intent and keeps the last one aimed at CheckUpdateService;
		// if none was started, check stays null and the next line throws.
		for (Intent started; (started = shadowOf(Screens.app()).getNextStartedService()) != null; ) {
			if (started.getComponent().getClassName().equals(CheckUpdateService.class.getName())) {
				check = started;
			}
		}
		// The intent must carry checkFlag 1; the default of 0 makes a missing extra fail.
		assertEquals(1, check.getIntExtra("checkFlag", 0));

		// The service is created and started by hand with that intent, since Robolectric only
		// records service starts.
		Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1);
		// A one-element array lets the lambda store the found intent, because locals a lambda
		// captures must be effectively final.
		Intent[] tips = new Intent[1];
		assertTrue(Screens.waitFor(() -> {
			for (Intent next; (next = shadowOf(Screens.app()).getNextStartedActivity()) != null; ) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(APPUpdateTipsActivity.class.getName())) {
					tips[0] = next;
				}
			}
			return tips[0] != null;
		}, 10000));
		assertTrue(tips[0].getStringExtra("version").contains("3.0.0"));
	}

	/**
	 * Builds a JPush notification shaped like an order push. The title depends on msgType (1 is a
	 * new order, anything else a cancel), and notificationExtras is JSON whose data field is
	 * itself a JSON string, hence the doubled escaping. For msgType 1 and orderId 260001 the
	 * extras read {"data":"{\"msgType\":1,\"orderId\":\"260001\",\"oCode\":\"260001\"}"}.
	 */
	static NotificationMessage order(int msgType, String orderId) {
		NotificationMessage message = new NotificationMessage();
		message.notificationTitle = msgType == 1 ? "新订单" : "订单取消";
		message.notificationContent = "订单 " + orderId;
		message.notificationExtras = "{\"data\":\"{\\\"msgType\\\":" + msgType + ",\\\"orderId\\\":\\\"" + orderId + "\\\",\\\"oCode\\\":\\\"" + orderId + "\\\"}\"}";
		return message;
	}

	private static SoundPool soundPool() throws Exception {
		// soundPool is a private field of Application, so it is read by reflection from the
		// running app instance.
		Field field = Application.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(Screens.app());
	}
}
