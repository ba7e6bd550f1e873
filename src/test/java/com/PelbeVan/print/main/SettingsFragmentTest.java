/*
 * Drives the whole log-out path: it logs in through Account, opens the settings tab with menu6,
 * taps exitLogin and confirms the question with its positive button. It then checks four things:
 * the main screen finishes, the login screen comes next with an empty phone field, MyDataSave
 * keeps neither a login user nor user info, and a fresh relaunch again shows no phone.
 */
package com.PelbeVan.print.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Test
	public void loggingOutFromMySettingsForgetsTheUserAndTheNextStartShowsTheLogin() throws Exception {
		MainActivity main = Account.login(Account.launch(), StandIn.PHONE, StandIn.PASSWORD).get();
		main.findViewById(R.id.menu6).performClick();
		Screens.idle(0);
		main.findViewById(R.id.exitLogin).performClick();
		// The cast only works if the question is an AlertDialog, since pressing BUTTON_POSITIVE is
		// what confirms the log-out.
		AlertDialog ask = (AlertDialog) Account.dialog("确定要退出登录吗?");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);

		assertTrue(main.isFinishing());
		LoginActivity login = Screens.next(main);
		assertEquals("", Account.text(login, R.id.phone));
		MyDataSave saved = new MyDataSave(login);
		assertNull(saved.getLoginUser());
		assertNull(saved.getUserInfo());
		// nothing saved to log in with
		LoginActivity next = Account.relaunch();
		assertEquals("", Account.text(next, R.id.phone));
	}
}
