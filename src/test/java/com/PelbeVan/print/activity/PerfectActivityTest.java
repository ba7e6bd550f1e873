/*
 * Covers the screen where an account that signed in through a third party, with no phone yet,
 * completes its profile with a phone, a texted code and a password. The first test walks from
 * LoginActivity to PerfectActivity to MainActivity and then relaunches to check the saved user.
 * The second shows that a code still pending from the register screen blocks a resend within the
 * minute, and that a wrong code is refused without using up the issued one.
 */
package com.PelbeVan.print.activity;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PerfectActivityTest {

	@Test
	public void aThirdPartyAccountGivesAPhoneAndPasswordAndTheNextStartLogsItIn() throws Exception {
		LoginActivity login = Account.launch();
		// seed: third-party account wx_1000 (no phone yet) signs in with its account name
		Account.type(login, R.id.phone, "wx_1000");
		Account.type(login, R.id.password, "wx1000");
		login.findViewById(R.id.login).performClick();
		// Login finishing is the sign that it moved on; Screens.next then builds the activity it
		// started.
		assertTrue(Screens.waitFor(login::isFinishing, 10000));
		PerfectActivity perfect = Screens.next(login);
		assertTrue(Screens.texts(perfect).contains("微信用户"));

		Account.type(perfect, R.id.phone, "13700137000");
		perfect.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));
		// Account.code reads the code issued for this phone, so the test types exactly what was
		// texted.
		Account.type(perfect, R.id.verificationCode, Account.code("13700137000"));
		Account.type(perfect, R.id.password, "pf1234");
		Account.type(perfect, R.id.confirmPassword, "pf1234");
		perfect.findViewById(R.id.submitRegister).performClick();
		assertTrue(Screens.waitFor(perfect::isFinishing, 10000));
		MainActivity main = Screens.next(perfect);
		assertFalse(main.isFinishing());

		// the saved user now carries the new phone and password: the next start logs it in
		MainActivity again = Account.relaunch();
		assertFalse(again.isFinishing());
		assertEquals("13700137000", new MyDataSave(again).getLoginUser().getMobilePhone());
	}

	@Test
	public void theServerRefusesACodeOtherThanTheOneItTexted() throws Exception {
		LoginActivity login = Account.launch();
		// a code for the phone was asked for on the register screen, which was then left
		RegisterActivity register = Account.tap(login, R.id.register);
		Account.type(register, R.id.phone, "13700137000");
		register.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));
		// Finishing the register screen leaves its code pending for this phone, so the request
		// from PerfectActivity below falls inside the same minute.
		register.finish();
		Account.type(login, R.id.phone, "wx_1000");
		Account.type(login, R.id.password, "wx1000");
		login.findViewById(R.id.login).performClick();
		assertTrue(Screens.waitFor(login::isFinishing, 10000));
		PerfectActivity perfect = Screens.next(login);

		// within the minute no second code is sent; the refusal closes its progress dialog
		Account.type(perfect, R.id.phone, "13700137000");
		perfect.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送, 请60秒后再试"));
		assertTrue(Account.noDialogOpen(perfect));
		String code = Account.code("13700137000");
		// Picks a six-digit code sure to differ from the issued one: 000001 when the issued code
		// is 000000, otherwise 000000.
		Account.type(perfect, R.id.verificationCode, code.equals("000000") ? "000001" : "000000");
		Account.type(perfect, R.id.password, "pf1234");
		Account.type(perfect, R.id.confirmPassword, "pf1234");
		perfect.findViewById(R.id.submitRegister).performClick();
		assertTrue(Account.toast("验证码错误"));
		assertFalse(perfect.isFinishing());
		// The same code before and after the submit proves the refused attempt did not use up the
		// issued code.
		assertEquals("the code is still unused", code, Account.code("13700137000"));
	}
}
