/*
 * Runs ScanActivity and NewScanActivity through subclasses that record each scanResult call as
 * "code flag". The expected list "[6901234567892 false]" therefore means exactly one result, with
 * the continuous flag false. Each scan test primes a code with Cloud.showCode, calls startScan,
 * and then lets Screens.next and a short idle carry the result back to the screen. The first test
 * also checks that a registered receiver's filter accepts the scanner broadcast including its
 * categories. The last test checks that the image picker, started only after the storage
 * permission is granted, still gets the arguments it was given.
 */
package com.mivonia.base.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowApplication;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two scanning screens of the library, as a caller subclasses them: the scanner's code reaches each once. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	/**
	 * A subclass is needed because scanResult is the hook through which the screen hands over its
	 * result.
	 */
	public static class Caller extends ScanActivity {
		/**
		 * There is one entry per callback, so a duplicate delivery would show up as a second
		 * element.
		 */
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
		// The last broadcast sent is taken as the scanner's.
		Intent broadcast = sent.get(sent.size() - 1);
		boolean matched = false;
		// Every receiver whose filter has the broadcast's action is matched again with the
		// broadcast's categories. IntentFilter.match returns a negative code on a mismatch, and |=
		// makes one non-negative match enough.
		for (ShadowApplication.Wrapper wrapper : shadowOf(Screens.app()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(broadcast.getAction())) {
				matched |= wrapper.intentFilter.match(broadcast.getAction(), null, null, null, broadcast.getCategories(), "test") >= 0;
			}
		}
		assertTrue(matched);
	}

	@Test
	public void theNewScanScreenAsksForTheCameraThenGetsTheScannersCode() throws Exception {
		// The camera permission is granted before the screen starts, so its request for it is
		// answered at once.
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
		NewCaller screen = Screens.start(new Intent(Screens.app(), NewCaller.class));
		Cloud.showCode("P-42");
		screen.startScan();
		Screens.next(screen);
		Screens.idle(10);
		assertEquals("[P-42 false]", screen.results.toString());
	}

	@Test
	public void theImagePickerThatWaitedForStorageGetsTheChoiceItWasGiven() throws Exception {
		NewCaller screen = Screens.start(new Intent(Screens.app(), NewCaller.class));
		ArrayList<String> chosen = new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"));
		// The picker is asked for single choice, up to 3 images, with one path already selected.
		screen.startSelectorImage(screen.CHOICE_MODE_SINGLE, 3, chosen);
		// The first started activity is the permission question. Taking it off the queue means the
		// next one read is the picker.
		shadowOf(screen).getNextStartedActivity();   // its question for the storage permission
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The grant is delivered by calling onRequestPermissionsResult directly with request code
		// 101, which releases the picker launch that was waiting.
		screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		Intent picker = shadowOf(screen).getNextStartedActivity();
		// The picker intent must carry the arguments given before the permission question: count
		// 3, single mode and the preselected list.
		assertEquals(3, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
		assertEquals(MultiImageSelectorActivity.MODE_SINGLE, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
		assertEquals(chosen, picker.getSerializableExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST));
	}
}
