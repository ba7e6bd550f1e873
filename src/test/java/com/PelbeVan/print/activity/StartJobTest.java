/*
 * Walks the launcher entry. StartAuthActivity shows a consent dialog; tapping its yes button
 * starts StartActivity and finishes the consent screen. After the splash delay, LoginActivity
 * follows.
 */
package com.PelbeVan.print.activity;

import android.app.Dialog;
import android.content.Intent;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void launcherAsksConsentThenShowsSplashThenLogin() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Screens.app().getPackageName());
		StartAuthActivity auth = Screens.start(launcher);
		Dialog consent = Screens.dialog();
		assertTrue(consent.isShowing());

		consent.findViewById(R.id.tv_yes).performClick();
		StartActivity splash = Screens.next(auth);
		assertTrue(auth.isFinishing());

		// Advances the looper 3.5 s, past the splash screen's timed move to the login screen.
		Screens.idle(3500);
		LoginActivity login = Screens.next(splash);
		assertNotNull(login.findViewById(R.id.phone));
		// Compares the exact class, so a subclass of LoginActivity would fail.
		assertEquals(LoginActivity.class, login.getClass());
	}
}
