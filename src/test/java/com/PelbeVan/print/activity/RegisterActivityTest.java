/*
 * Drives the register and password-reset forms, both of which are RegisterActivity, from the login
 * screen to a logged-in main screen. Tests ask for a code, read the issued code with Account.code
 * and type it or a wrong one; a null from Account.code afterwards means the code was used up.
 * Other tests cover the one-minute block on a resend, a refused request closing its progress
 * dialog, a code typed before any was requested, and the SMS receiver being registered once and
 * removed when the form is destroyed.
 */
package com.PelbeVan.print.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.reciver.SmsReciver;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * The phone number the registration tests sign up with.
	 */
	private static final String NEW_PHONE = "13900139000";

	@Test
	public void registersANewPhoneWithTheTextedCodeAndIsLoggedIn() throws Exception {
		LoginActivity login = Account.launch();
		RegisterActivity register = Account.tap(login, R.id.register);
		Account.type(register, R.id.name, "新店");
		Account.type(register, R.id.phone, NEW_PHONE);
		register.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));
		Account.type(register, R.id.verificationCode, Account.code(NEW_PHONE));
		Account.type(register, R.id.password, "abc123");
		Account.type(register, R.id.confirmPassword, "abc123");
		register.findViewById(R.id.submitRegister).performClick();

		// Account.press finds the success dialog by its message; its positive button finishes the
		// form.
		Account.press("恭喜你，注册成功", DialogInterface.BUTTON_POSITIVE);
		assertTrue(register.isFinishing());
		// back on the login screen, the new account logs in at once
		Cloud.returnResult(login, register);
		assertTrue(ShadowToast.getTextOfLatestToast(), Screens.waitFor(login::isFinishing, 10000));
		MainActivity main = Screens.next(login);
		assertFalse(main.isFinishing());
		assertEquals("新店", new MyDataSave(main).getLoginUser().getNickName());
		assertNull("the code is used up", Account.code(NEW_PHONE));
	}

	@Test
	public void aMissingOrWrongCodeIsRefused() throws Exception {
		LoginActivity login = Account.launch();
		RegisterActivity register = Account.tap(login, R.id.register);
		Account.type(register, R.id.name, "新店");
		Account.type(register, R.id.phone, NEW_PHONE);
		Account.type(register, R.id.password, "abc123");
		Account.type(register, R.id.confirmPassword, "abc123");
		register.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));

		// Submitting with the code field empty gives the enter-code toast.
		register.findViewById(R.id.submitRegister).performClick();
		assertTrue(Account.toast("请输入验证码"));
		String code = Account.code(NEW_PHONE);
		// Picks a code sure to differ from the issued one: 000001 when that one is 000000,
		// otherwise 000000.
		Account.type(register, R.id.verificationCode, code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.submitRegister).performClick();
		assertTrue(Account.toast("验证码错误"));
		assertFalse(register.isFinishing());
		assertEquals("nothing registered: the code is still unused", code, Account.code(NEW_PHONE));

		// the reset form, with a code typed before any was asked for (this crashed the screen)
		register.onBackPressed();
		Account.press("操作未完成, 是否再等等?", DialogInterface.BUTTON_NEUTRAL);
		RegisterActivity reset = Account.tap(login, R.id.forgetPassword);
		// The reset form gets a typed code while no code was requested for it; submit must show
		// the get-code-first toast and keep the form open.
		Account.type(reset, R.id.phone, StandIn.PHONE);
		Account.type(reset, R.id.verificationCode, "123456");
		Account.type(reset, R.id.password, "abc123");
		Account.type(reset, R.id.confirmPassword, "abc123");
		reset.findViewById(R.id.submitRegister).performClick();
		assertTrue(Account.toast("请先获取验证码"));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void theCodeTypedIsCheckedByTheServerForThePhoneRegistered() throws Exception {
		LoginActivity login = Account.launch();
		RegisterActivity register = Account.tap(login, R.id.register);
		Account.type(register, R.id.name, "新店");
		Account.type(register, R.id.phone, "13900139001");
		register.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));
		// Idling 60000 runs out the resend countdown, so a second code can be requested.
		Screens.idle(60000);
		// a code for a second phone, then the user goes back to the first phone and types the second's code
		Account.type(register, R.id.phone, NEW_PHONE);
		register.findViewById(R.id.getVerificationCode).performClick();
		// The button is disabled again during the new countdown, which shows the second request
		// went out.
		assertTrue(Screens.waitFor(() -> !register.findViewById(R.id.getVerificationCode).isEnabled(), 10000));
		// The phone is switched back while the typed code belongs to NEW_PHONE, so the server's
		// check of the phone and code together must refuse it.
		Account.type(register, R.id.phone, "13900139001");
		Account.type(register, R.id.verificationCode, Account.code(NEW_PHONE));
		Account.type(register, R.id.password, "abc123");
		Account.type(register, R.id.confirmPassword, "abc123");
		register.findViewById(R.id.submitRegister).performClick();
		assertTrue(Screens.waitFor(() -> Account.noDialogOpen(register), 10000));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		// The first phone's code is still present, so no registration used it.
		assertTrue("nothing registered", Account.code("13900139001") != null);
	}

	@Test
	public void resetsThePasswordWithANewCodeAndLogsInWithTheNewOne() throws Exception {
		LoginActivity login = Account.launch();
		RegisterActivity reset = Account.tap(login, R.id.forgetPassword);
		Account.type(reset, R.id.phone, "13800138001");
		reset.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));
		Account.type(reset, R.id.verificationCode, Account.code("13800138001"));
		Account.type(reset, R.id.password, "new654");
		Account.type(reset, R.id.confirmPassword, "new654");
		reset.findViewById(R.id.submitRegister).performClick();

		Account.press("密码已重置,请记住新密码", DialogInterface.BUTTON_POSITIVE);
		Cloud.returnResult(login, reset);
		assertTrue(ShadowToast.getTextOfLatestToast(), Screens.waitFor(login::isFinishing, 10000));
		MainActivity main = Screens.next(login);
		// The account logged in with the new password is user 1002, the one that owns 13800138001.
		assertEquals(1002, new MyDataSave(main).getLoginUser().getUserId());
		assertNull("the code is used up", Account.code("13800138001"));
	}

	@Test
	public void aRefusedCodeRequestClosesItsProgressDialog() throws Exception {
		LoginActivity login = Account.launch();
		RegisterActivity first = Account.tap(login, R.id.register);
		Account.type(first, R.id.phone, NEW_PHONE);
		first.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(Account.toast("验证码已发送!"));
		// Back and the neutral button leave the first form while its code is still pending.
		first.onBackPressed();
		Account.press("操作未完成, 是否再等等?", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(first.isFinishing());

		// within the minute the service sends no second code
		RegisterActivity again = Account.tap(login, R.id.register);
		Account.type(again, R.id.phone, NEW_PHONE);
		again.findViewById(R.id.getVerificationCode).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), Account.toast("验证码已发送, 请60秒后再试"));
		assertTrue(Account.noDialogOpen(again));
	}

	@Test
	public void oneSmsReceiverListensWhileTheFormIsOpen() throws Exception {
		LoginActivity login = Account.launch();
		login.findViewById(R.id.register).performClick();
		// The controller is kept so that destroying the form can be checked at the end.
		ActivityController<RegisterActivity> controller =
				Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		RegisterActivity register = controller.get();
		Account.type(register, R.id.phone, NEW_PHONE);
		register.findViewById(R.id.getVerificationCode).performClick();

		// the user allows SMS reading when the system asks
		String[] sms = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
		// Both SMS permissions are granted and the result is passed in by hand; this registers one
		// SmsReciver.
		shadowOf(Screens.app()).grantPermissions(sms);
		register.onRequestPermissionsResult(1, sms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(1, smsReceivers());
		assertTrue(Account.toast("验证码已发送!"));
		// after the countdown the user asks again; the answer comes back before the form closes
		Screens.idle(60000);
		assertTrue(register.findViewById(R.id.getVerificationCode).isEnabled());
		register.findViewById(R.id.getVerificationCode).performClick();
		assertEquals(1, smsReceivers());
		assertTrue(Screens.waitFor(() -> Account.noDialogOpen(register), 10000));

		// Destroying the form through the controller unregisters the receiver.
		controller.pause().stop().destroy();
		assertEquals(0, smsReceivers());
	}

	/**
	 * Counts the registered receivers that are SmsReciver instances, so a duplicate registration
	 * shows up as a count above one.
	 */
	private static int smsReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(Screens.app()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof SmsReciver) {
				count++;
			}
		}
		return count;
	}
}
