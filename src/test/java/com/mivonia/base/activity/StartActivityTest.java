/*
 * Checks that StartActivity hands over to the login action exactly once, first with the configured
 * start time and then with a start time of 5000 ms, which shows a "go" button counting down. It
 * also checks that ExitApplicationActivity is finishing as soon as it starts. logins() drains the
 * intents recorded by the application's shadow, so each call counts only launches made since the
 * previous call.
 */
package com.mivonia.base.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.PelbeVan.print.Screens;
import com.mivonia.base.R;
import com.mivonia.base.base.Config;
import com.mivonia.base.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** How many times the login screen was asked for since the last call. */
	private static int logins() {
		String login = ((MyApplication) Screens.app()).getConfig().getLoginAction();
		int count = 0;
		Intent started;
		// getNextStartedActivity removes each intent as it is read. The queue is therefore empty
		// afterwards, and intents that are not the login are dropped too.
		while ((started = shadowOf(Screens.app()).getNextStartedActivity()) != null) {
			if (login.equals(started.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void aLaterLaunchWithALongWelcomeCountsDownAndOpensTheLoginOnce() throws Exception {
		MyApplication application = (MyApplication) Screens.app();
		// first launch: straight on to the login after the configured time
		StartActivity first = Screens.start(new Intent(application, StartActivity.class));
		Screens.idle(application.getConfig().getStartTime() + 100);
		assertEquals(1, logins());
		assertTrue(first.isFinishing());

		// a configuration with a welcome longer than 3 s shows the "go" button counting down
		Field startTime = Config.class.getDeclaredField("startTime");
		startTime.setAccessible(true);
		// The value goes through reflection into the application's shared Config, so only the
		// second StartActivity sees 5000.
		startTime.setInt(application.getConfig(), 5000);
		StartActivity later = Screens.start(new Intent(application, StartActivity.class));
		Button go = later.findViewById(R.id.go);
		assertEquals(View.VISIBLE, go.getVisibility());
		// 7000 ms covers the 5000 ms welcome. A count of 1 shows that the countdown did not open
		// the login a second time.
		Screens.idle(7000);
		assertEquals(1, logins());
		assertTrue(later.isFinishing());
	}

	@Test
	public void theExitScreenClosesAtOnce() {
		ExitApplicationActivity exit = Screens.start(new Intent(Screens.app(), ExitApplicationActivity.class));
		assertTrue(exit.isFinishing());
	}
}
