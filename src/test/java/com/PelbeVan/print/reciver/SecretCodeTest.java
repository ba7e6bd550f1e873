/*
 * Checks the dialer secret codes and the screens they open. dial resolves the manifest receivers
 * for a SECRET_CODE intent, runs each one and returns the screen they started. Codes 8806 and 9353
 * open ServerSelectActivity and ServerActivity only after debuggable sets FLAG_DEBUGGABLE, 9425
 * opens DeviceModelActivity in any build, and 1234 opens nothing. The other tests pick a row in
 * the opened AlertDialog through Tabs.alert and confirm with ok. They then read back the saved
 * server, the requests PrintServiceStandIn recorded, or the clipboard.
 */
package com.PelbeVan.print.reciver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.activity.FeedbackActivity;
import com.PelbeVan.print.activity.ServerSelectActivity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.mivonia.base.activity.DeviceModelActivity;
import com.mivonia.base.activity.ServerActivity;
import com.mivonia.base.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialer secret codes (*#*#code#*#*) and the screens they open: server pickers and the device model. */
@RunWith(RobolectricTestRunner.class)
public class SecretCodeTest {

	/**
	 * What the dialer broadcasts for *#*#code#*#*, delivered to the receivers whose manifest filter matches it (the
	 * package manager resolves them; Robolectric's own broadcast drops the filters' data part and would match none).
	 * Returns the screen they started, or null.
	 */
	private static Intent dial(String code) throws Exception {
		Intent secretCode = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
		// A new instance of each matching receiver is made by class name, so each needs a public
		// no-argument constructor, and is called directly with the app context.
		for (ResolveInfo receiver : Screens.app().getPackageManager().queryBroadcastReceivers(secretCode, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Screens.app(), secretCode);
		}
		Screens.idle(10);
		// Returns null when no receiver started a screen, as the server codes do before debuggable
		// is called.
		return shadowOf(Screens.app()).getNextStartedActivity();
	}

	private static void debuggable() {
		// The flag is set on the app's live ApplicationInfo, so it stays set for the rest of the
		// test.
		Screens.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
	}

	private static String config() {
		return ((MyApplication) Screens.app()).getConfig().getServerURL();
	}

	private static void pick(int row) {
		ListView rows = Tabs.alert().getListView();
		// performItemClick with a null view selects the row by position, as a tap would.
		rows.performItemClick(null, row, row);
	}

	private static void ok() {
		Tabs.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(10);
	}

	@Test
	public void serverCodesWorkOnlyInADebuggableBuildTheDeviceCodeAlways() throws Exception {
		assertNull(dial("8806"));
		assertNull(dial("9353"));
		assertNull(dial("1234"));
		assertEquals(DeviceModelActivity.class, Screens.start(dial("9425")).getClass());
		// Removing this intent from the queue keeps it from being taken for the screen of the next
		// code.
		shadowOf(Screens.app()).getNextStartedActivity();   // its question for the phone permission

		debuggable();
		assertEquals(ServerSelectActivity.class, Screens.start(dial("8806")).getClass());
		assertEquals(ServerActivity.class, Screens.start(dial("9353")).getClass());
	}

	@Test
	public void choosingAnotherServerSendsTheRequestsThere() throws Exception {
		MainActivity main = Tabs.open(R.id.menu8);
		debuggable();
		Screens.start(dial("9353"));
		ListView rows = Tabs.alert().getListView();
		assertEquals("local", rows.getAdapter().getItem(0));
		// The list opens with local checked at row 0. Picking row 1 and pressing OK saves the
		// address on PrintServiceStandIn's port.
		assertEquals(0, rows.getCheckedItemPosition());
		pick(1);
		ok();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("http://localhost:" + PrintServiceStandIn.httpPort() + "/service", config());

		FeedbackActivity feedback = Tabs.tap(main, R.id.feedback);
		Screens.idle(300);
		assertTrue(Screens.waitFor(() -> last("question/questionList") != null, 10000));
		// The recorded request text shows host, port and path, proving the feedback screen used
		// the newly chosen server.
		assertEquals("localhost:" + PrintServiceStandIn.httpPort() + " /service question/questionList", last("question/questionList"));
		assertTrue(Screens.waitFor(() -> Screens.texts(feedback).contains("请打开蓝牙和定位后在打印机页面重新搜索。"), 10000));
	}

	@Test
	public void okWithoutTappingKeepsTheServerShownChosen() throws Exception {
		StandIn.start();
		debuggable();
		((MyApplication) Screens.app()).getConfig().saveServerURL("http://localhost:" + PrintServiceStandIn.httpPort() + "/service");
		Screens.start(dial("9353"));
		// Because that address is saved beforehand, the dialog opens with row 1 checked, and OK
		// without a tap keeps it.
		assertEquals(1, Tabs.alert().getListView().getCheckedItemPosition());
		ok();
		assertEquals("http://localhost:" + PrintServiceStandIn.httpPort() + "/service", config());

		// the app's own picker lists MyBaseDao's servers (none is contacted here)
		MyDataSave settings = new MyDataSave(Screens.app());
		settings.saveNewServerURL(MyBaseDao.URL_ARRAY[2]);
		Activity select = Screens.start(dial("8806"));
		// URL_ARRAY[2] shows checked as row 2, so the picker's rows follow the array's order.
		assertEquals(2, Tabs.alert().getListView().getCheckedItemPosition());
		ok();
		assertEquals(MyBaseDao.URL_ARRAY[2], settings.getNewServerURL(null));
		assertTrue(select.isFinishing());
	}

	@Test
	public void deviceModelShowsBrandModelAndIdAndCopiesThem() throws Exception {
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Screens.start(dial("9425"));
		AlertDialog model = Tabs.alert();
		List<String> texts = Screens.texts(model.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Device model"));
		String shown = texts.stream().filter(t -> t.startsWith("品牌: ")).findFirst().get();
		// The shown text must be three lines, brand, model and IMEI, each with a non-empty value.
		assertTrue(shown, shown.matches("品牌: .+\n型号: .+\nIMEI: .+"));
		ok();
		ClipboardManager clipboard = (ClipboardManager) Screens.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// OK copies exactly the shown text as the clipboard's first item, then toasts a
		// confirmation.
		assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
	}

	private static String last(String method) {
		// Every request is scanned and the last match is kept, so the newest one wins; the result
		// is null when no request ends with a space followed by the method.
		String found = null;
		for (String request : PrintServiceStandIn.requests()) {
			if (request.endsWith(" " + method)) {
				found = request;
			}
		}
		return found;
	}
}
