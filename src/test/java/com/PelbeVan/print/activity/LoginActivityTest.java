/*
 * Checks that LoginActivity refuses two logins: an empty phone number is caught with a toast, and
 * a wrong password is refused with a toast while the screen stays open and starts no other
 * activity.
 */
package com.PelbeVan.print.activity;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.R;
import com.PelbeVan.print.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void anEmptyPhoneIsCaughtByTheFormAndAWrongPasswordRefused() throws Exception {
		LoginActivity login = Account.launch();
		Account.type(login, R.id.password, StandIn.PASSWORD);
		login.findViewById(R.id.login).performClick();
		// Only the password was typed, so the form stops at the phone check.
		assertTrue(Account.toast("请输入手机号"));

		Account.type(login, R.id.phone, StandIn.PHONE);
		Account.type(login, R.id.password, "000000");
		login.findViewById(R.id.login).performClick();
		assertTrue(Account.toast("手机号或密码错误"));
		assertFalse(login.isFinishing());
		// A refused login starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
