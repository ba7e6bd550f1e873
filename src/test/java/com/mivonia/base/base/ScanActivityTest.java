package com.mivonia.base.base;

import android.Manifest;
import android.content.Intent;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two scanning screens of the library, as a caller subclasses them: the scanner's code reaches each once. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	public static class Caller extends ScanActivity {
		final List<String> results = new ArrayList<>();

		@Override
		protected void scanResult(String result, boolean isContinuousScanning) {
			results.add(result + " " + isContinuousScanning);
		}
	}

	public static class NewCaller extends NewScanActivity {
		final List<String> results = new ArrayList<>();

		@Override
		protected void scanResult(String result, boolean isContinuous) {
			results.add(result + " " + isContinuous);
		}
	}

	@Test
	public void theScanScreenGetsTheScannersCode() throws Exception {
		Caller screen = Screens.start(new Intent(Screens.app(), Caller.class));
		Cloud.showCode("6901234567892");
		screen.startScan();
		Screens.next(screen);
		Screens.idle(10);
		assertEquals("[6901234567892 false]", screen.results.toString());
		// the test's broadcasts skip Android's category rule: the screen's filter must hold the scanner's categories too
		List<Intent> sent = shadowOf(Screens.app()).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		boolean matched = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(Screens.app()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(broadcast.getAction())) {
				matched |= wrapper.intentFilter.match(broadcast.getAction(), null, null, null, broadcast.getCategories(), "test") >= 0;
			}
		}
		assertTrue(matched);
	}

	@Test
	public void theNewScanScreenAsksForTheCameraThenGetsTheScannersCode() throws Exception {
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
		NewCaller screen = Screens.start(new Intent(Screens.app(), NewCaller.class));
		Cloud.showCode("P-42");
		screen.startScan();
		Screens.next(screen);
		Screens.idle(10);
		assertEquals("[P-42 false]", screen.results.toString());
	}
}
