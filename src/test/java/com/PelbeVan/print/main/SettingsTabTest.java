/*
 * Opens the settings tab through Tabs and checks two of its entries. Tapping security must yield a
 * ChangePasswordActivity, and clicking settingsBuy must start a VIEW intent whose data is the
 * url_settings_buy string resource.
 */
package com.PelbeVan.print.main;

import android.content.Intent;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.activity.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's entries for the password screen and the shop (logging out: SettingsFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	@Test
	public void passwordEntryOpensItsScreenAndTheShopPictureOpensTheShopPage() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		assertEquals(ChangePasswordActivity.class, Tabs.tap(main, R.id.security).getClass());

		main.findViewById(R.id.settingsBuy).performClick();
		// Robolectric records started intents instead of launching them, so the shop click is read
		// back as the next recorded intent.
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(main.getString(R.string.url_settings_buy), buy.getDataString());
	}
}
