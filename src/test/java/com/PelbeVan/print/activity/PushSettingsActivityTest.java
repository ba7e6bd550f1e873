/*
 * Opens the background-running screen from the takeaway tab, checks that its WebView loaded
 * html/pushTips.html from the app's assets, and opens that asset through the AssetManager to
 * confirm it exists and is not empty.
 */
package com.PelbeVan.print.activity;

import android.webkit.WebView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsActivityTest {

	@Test
	public void backgroundRunningShowsThePushTipsPageShippedWithTheApp() throws Exception {
		PushSettingsActivity tips = Takeaway.tap(Takeaway.openTab(), R.id.backgroundRunning);
		WebView page = tips.findViewById(R.id.webView);
		assertEquals("file:///android_asset/html/pushTips.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream html = Screens.app().getAssets().open("html/pushTips.html")) {
			// available() above zero serves as the non-empty check; try-with-resources closes the
			// stream.
			assertTrue(html.available() > 0);
		}
	}
}
