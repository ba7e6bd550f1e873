/*
 * Checks the 12-hour session limit of MainActivity. After logging in, the test stops the screen,
 * moves the saved login time back and restarts it: once just inside the limit and once just past
 * it. Only the second restart finishes the screen and starts StartActivity.
 */
package com.PelbeVan.print.main;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.activity.StartActivity;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest {

	/**
	 * Milliseconds in one minute.
	 */
	private static final long MINUTE = 60 * 1000L;

	@Test
	public void aSessionOlderThan12HoursReturnsToTheStart() throws Exception {
		ActivityController<MainActivity> main = Account.login(Account.launch(), StandIn.PHONE, StandIn.PASSWORD);

		// the user comes back to the app 11 h 59 min after logging in (the app's clock is the real one: the saved
		// login is dated back instead)
		main.pause().stop();
		// 719 minutes ago is one minute inside the limit, so resuming must leave the screen
		// running.
		loggedInMinutesAgo(main.get(), 12 * 60 - 1);
		main.restart().start().resume();
		assertFalse(main.get().isFinishing());

		main.pause().stop();
		loggedInMinutesAgo(main.get(), 12 * 60 + 1);
		main.restart().start().resume();
		assertTrue(main.get().isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Rewrites the saved user's login time and stores it back. For 721 minutes the time becomes
	 * now minus 721 × 60000 = 43,260,000 ms.
	 */
	private static void loggedInMinutesAgo(MainActivity main, long minutes) {
		MyDataSave saved = new MyDataSave(main);
		User user = saved.getLoginUser();
		user.setLoginTime(System.currentTimeMillis() - minutes * MINUTE);
		saved.setLoginUser(user);
	}
}
