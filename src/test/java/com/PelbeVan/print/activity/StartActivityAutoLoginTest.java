/*
 * Checks auto-login. After one login through the launch screens, a relaunch lands on MainActivity,
 * which must stay open and must not start StartActivity.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityAutoLoginTest {

	@Test
	public void theNextStartLogsTheSavedUserInAndTheMainScreenStays() throws Exception {
		Account.login(Account.launch(), StandIn.PHONE, StandIn.PASSWORD);

		MainActivity main = Account.relaunch();
		// the auto-login's session starts now: the main screen does not send the user back to the start
		assertFalse(main.isFinishing());
		// Drains every started intent. An intent without a component gives null, which passes the
		// check, so only an explicit start of StartActivity fails the test.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertNotEquals(StartActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
		}
	}
}
