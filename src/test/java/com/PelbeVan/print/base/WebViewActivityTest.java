/*
 * Binds an Eleme store through WebViewActivity. The tab's elema entry opens the authorization
 * page. The page's success call reports the store, shows a toast and closes the page, and after a
 * refresh the tab's badge counts one store.
 */
package com.PelbeVan.print.base;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void anElemeStoreIsBoundThroughTheAuthorizationPagesSuccessCall() throws Exception {
		// seed user 1002 has no Eleme store: the tab's 饿了么 opens the platform's authorization page
		MainActivity main = Takeaway.openTab("13800138001", "654321");
		// Before binding, the badge shows no count at all (null), not "0".
		assertEquals(null, Takeaway.badge(main, R.id.elema));
		WebViewActivity page = Takeaway.tap(main, R.id.elema);
		WebView web = page.findViewById(R.id.webView);
		// Waits up to 10 s for the first URL to load into the WebView.
		assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		// an https page with the app's bridge loads no plain-http content
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

		// Takeaway.openPage returns the loaded page's text, which must name the bound store.
		String text = Takeaway.openPage(web);
		assertTrue(text, text.contains("饿了么二店"));
		assertTrue(Takeaway.toast("授权成功"));
		assertTrue(page.isFinishing());

		// The badge is read again only after the tab is refreshed; it must now show one store.
		Takeaway.reshow(main);
		assertEquals("1", Takeaway.badge(main, R.id.elema));
	}
}
