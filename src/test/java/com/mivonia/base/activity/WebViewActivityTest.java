package com.mivonia.base.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.Screens;
import com.mivonia.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void thePageOpensWithItsTitleAndItsScriptsCallsReachTheScreenAndGetTheScan() throws Exception {
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(Screens.app(), WebViewActivity.class)
				.putExtra("title", "Order page")
				.putExtra("url", "http://127.0.0.1/page.html");
		WebViewActivity page = Screens.start(intent);
		WebView web = page.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Order page", page.getSupportActionBar().getTitle().toString());

		// the page's script calls the object "Activity"
		WebViewActivity.JavascriptObject js = (WebViewActivity.JavascriptObject) shadowOf(web).getJavascriptInterface("Activity");
		View progress = page.findViewById(R.id.progressBar);
		js.showProgressBar();
		assertEquals(View.VISIBLE, progress.getVisibility());
		js.dismissProgressBar();
		assertEquals(View.GONE, progress.getVisibility());
		// the web view calls the object on a thread of its own
		Throwable[] thrown = new Throwable[1];
		Thread script = new Thread(() -> {
			try {
				js.showProgressBar();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		script.start();
		script.join();
		Screens.idle(10);
		assertEquals(null, thrown[0]);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// a secure page gets no plain-http scripts or pictures
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

		// its scan: the scanner reads the code and the page gets it back as a successful scan
		Cloud.showCode("A-1001");
		js.nativeStartScan(1);
		Screens.next(page);
		Screens.idle(10);
		assertEquals("javascript:jsScanResult(\"A-1001\", 'true')", shadowOf(web).getLastLoadedUrl());
	}
}
