/*
 * Logs in, opens the security screen from the settings tab, and changes the nickname and the
 * password. It then checks that this logs the user out: on resume the main screen finishes, the
 * start screen hands over to login, and the new password logs in with the new nickname saved.
 */
package com.PelbeVan.print.activity;

import android.content.DialogInterface;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	@Test
	public void changesPasswordAndNicknameThenSendsTheUserToLogin() throws Exception {
		ActivityController<MainActivity> main = Account.login(Account.launch(), StandIn.PHONE, StandIn.PASSWORD);
		main.get().findViewById(R.id.menu6).performClick();
		Screens.idle(0);
		ChangePasswordActivity change = Account.tap(main.get(), R.id.security);
		// The main screen is paused and stopped as it would be behind the change screen, so the
		// later restart runs its resume path.
		main.pause().stop();
		Account.type(change, R.id.name, "新昵称");
		Account.type(change, R.id.oldPassword, StandIn.PASSWORD);
		Account.type(change, R.id.password, "abcdef");
		Account.type(change, R.id.confirmPassword, "abcdef");
		change.findViewById(R.id.submitRegister).performClick();
		// press taps the positive button of the dialog carrying this message, and that click
		// finishes the change screen.
		Account.press("你的密码已修改, 请重新登录", DialogInterface.BUTTON_POSITIVE);
		assertTrue(change.isFinishing());

		// back on the main screen: logged out, the start cannot log in with the old password and shows the login
		main.restart().start().resume();
		assertTrue(main.get().isFinishing());
		StartActivity splash = Screens.next(main.get());
		// Allows up to 10000 ms for the start screen to finish before its next activity is read.
		assertTrue(Screens.waitFor(splash::isFinishing, 10000));
		LoginActivity login = Screens.next(splash);
		Account.login(login, StandIn.PHONE, "abcdef");
		// The saved user is read after the new login, so the nickname comes from the account that
		// the new password opened.
		assertEquals("新昵称", new MyDataSave(login).getLoginUser().getNickName());
	}
}
