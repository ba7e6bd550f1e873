package com.PelbeVan.print.main;

import com.PelbeVan.print.Account;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest {

	@Test
	public void aSessionOlderThan12HoursReturnsToTheStart() throws Exception {
		ActivityController<MainActivity> main = Account.login(Account.launch(), StandIn.PHONE, StandIn.PASSWORD);

		// the user leaves the app and comes back within 12 hours
		main.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofHours(12).minusMinutes(1));
		main.restart().start().resume();
		assertFalse(main.get().isFinishing());

		main.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		main.restart().start().resume();
		assertTrue(main.get().isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
