/*
 * Checks the auto-order settings screen opened from the takeaway tab. Its switch shows what the
 * server reports, turning it off goes through a confirm dialog and is saved on the server, and a
 * second switch writes a local shared preference. calls counts the requests recorded by
 * PrintServiceStandIn whose text contains a path, so a test can prove how often the screen asked
 * the server.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderSettingsActivityTest {

	private static OrderSettingsActivity open(MainActivity main) throws Exception {
		OrderSettingsActivity settings = Takeaway.tap(main, R.id.orderSettings);
		Takeaway.loaded(settings);
		return settings;
	}

	private static long calls(String path) {
		// Matches by substring, so any recorded request whose text contains path is counted.
		return PrintServiceStandIn.requests().stream().filter(r -> r.contains(path)).count();
	}

	@Test
	public void autoOrderSwitchShowsTheServersSettingAndTurningItOffIsSavedThere() throws Exception {
		MainActivity main = Takeaway.openTab();
		OrderSettingsActivity settings = open(main);
		Switch autoOrder = settings.findViewById(R.id.orderSwitch);
		assertTrue(autoOrder.isChecked());

		autoOrder.performClick();
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Takeaway.toast("保存成功"));

		// the local Bluetooth choice for pushed orders
		((Switch) settings.findViewById(R.id.printerSwitch)).performClick();
		// The read uses true as its default, so the check fails if the key was never written; the
		// click must have stored false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("bluetooth_printer_order", true));

		// Finishing and reopening forces a fresh load; an unchecked switch then proves the off
		// state came back from the server rather than from the old view.
		settings.finish();
		assertFalse(((Switch) open(main).findViewById(R.id.orderSwitch)).isChecked());
	}

	@Test
	public void afterARefusedLoadTheSwitchStillAsksTheServer() throws Exception {
		MainActivity main = Takeaway.openTab();
		// the account is no longer known to the server: it refuses the load (success false)
		MyDataSave saved = new MyDataSave(Screens.app());
		User user = saved.getLoginUser();
		// A user id the server does not know is written into the saved login, which makes the
		// settings load fail.
		user.setUserId(9999);
		saved.setLoginUser(user);
		OrderSettingsActivity settings = open(main);
		assertEquals(1, calls("order/getAutoOrderStatus"));

		// After the refused load, the click must start a second getAutoOrderStatus request;
		// waitFor polls with a limit of 10000 until the count reaches 2.
		settings.findViewById(R.id.orderSwitch).performClick();
		assertTrue(Screens.waitFor(() -> calls("order/getAutoOrderStatus") == 2, 10000));
	}
}
