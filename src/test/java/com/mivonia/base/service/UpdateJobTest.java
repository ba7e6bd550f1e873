/*
 * Exercises the update flow against the service that StandIn.start() brings up before each test.
 * check() sets the installed versionCode and runs CheckUpdateService as a manual check. It returns
 * the next started screen, or null when only a toast came. A lower installed version leads to
 * APPUpdateTipsActivity, which carries the Version as JSON. Its positive button opens
 * AppUpdateActivity, whose start button drives the download and then the install. A mandatory
 * version sets the static APPUpdateTipsActivity.dontStart, which makes MainActivity finish, so
 * that test resets the field at its end.
 */
package com.mivonia.base.service;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.Button;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.base.CrashHandler;
import com.PelbeVan.print.main.MainActivity;
import com.mivonia.base.activity.APPUpdateTipsActivity;
import com.mivonia.base.activity.AppUpdateActivity;
import com.mivonia.base.bean.Version;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, the tips screen and its gate, the download with resume and install, and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
	private final Application app = Screens.app();

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** The installed version is the given one; runs the check as the settings' manual check starts it. */
	private Intent check(int installedVersion) throws Exception {
		// The served version is 300 (see optionalUpdate), so check(300) finds nothing newer,
		// check(250) gets an optional update, and check(1) gets a mandatory one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersion;
		Intent start = new Intent(app, CheckUpdateService.class).putExtra("checkFlag", 1);
		CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class, start).create().get();
		// The service is started twice with start ids 1 and 2. The optional test then checks that
		// only one tips screen came of it.
		service.onStartCommand(start, 0, 1);
		service.onStartCommand(start, 0, 2);
		// This waits up to 10000 ms for whichever comes first, a screen or a toast. The result of
		// waitFor is ignored, so a timeout shows up as null being returned.
		Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 10000);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void noNewerVersionIsSaid() throws Exception {
		assertEquals(null, check(300));
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionalUpdateDownloadsResumesAndInstalls() throws Exception {
		Intent tips = check(250);
		assertEquals(APPUpdateTipsActivity.class.getName(), tips.getComponent().getClassName());
		// No second tips screen was started, although check() started the service twice.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		Version version = new Gson().fromJson(tips.getStringExtra("version"), Version.class);
		assertEquals(300, version.getVersionCode());
		assertFalse(version.isMandatory());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// A notification is expected alongside the tips screen.
		assertEquals(1, shadowOf(notifications).size());

		Screens.start(tips);
		// For an optional version dontStart stays false, so the main screen may still open.
		assertFalse(APPUpdateTipsActivity.dontStart);
		((AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		// Permission, mounted storage and package-install rights are all set before the update
		// screen starts, which is when it writes the file and launches the install.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		// a fresh process: FileProvider keeps the paths of an earlier test's storage in a static cache
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		Intent updateIntent = shadowOf(app).getNextStartedActivity();
		AppUpdateActivity leaving = Screens.start(updateIntent);
		// Leaving an optional update through the dialog's negative button lets the screen finish.
		// The mandatory test expects the opposite.
		leaving.onBackPressed();
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(100);
		assertTrue(leaving.isFinishing());

		AppUpdateActivity update = Screens.start(updateIntent);
		Button start = update.findViewById(R.id.start);
		// The button's content description shows its state. After two quick clicks it reads "2". A
		// third click after a 500 ms pause must lead to "4" within 10000 ms, by which time the
		// install intent has been started.
		start.performClick();
		start.performClick();
		assertEquals("2", start.getContentDescription());
		Thread.sleep(500);
		start.performClick();
		assertTrue(Screens.waitFor(() -> "4".equals(start.getContentDescription()), 10000));

		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install URI comes from the package name plus ".fileProvider", the authority the
		// clearing of sCache above has to match against fresh paths.
		assertEquals(app.getPackageName() + ".fileProvider", install.getData().getAuthority());
		// The downloaded file is found under Download on external storage by the last segment of
		// the install URI.
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + install.getData().getLastPathSegment());
		java.io.ByteArrayOutputStream served = new java.io.ByteArrayOutputStream();
		// The same URL is fetched directly and compared byte for byte, so a resumed download that
		// skipped or repeated bytes would fail.
		try (java.io.InputStream in = new java.net.URL(version.getUrl()).openStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				served.write(buffer, 0, n);
			}
		}
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void mandatoryUpdateKeepsTheMainScreenClosedAndCannotBeLeft() throws Exception {
		Intent tips = check(1);
		Version version = new Gson().fromJson(tips.getStringExtra("version"), Version.class);
		assertTrue(version.isMandatory());
		Screens.start(tips);
		assertTrue(APPUpdateTipsActivity.dontStart);
		// MainActivity is expected to finish during create() while dontStart is true.
		Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(main.isFinishing());

		((AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		AppUpdateActivity update = Screens.start(shadowOf(app).getNextStartedActivity());
		update.onBackPressed();
		AlertDialog leave = (AlertDialog) Screens.dialog();
		leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(100);
		// For a mandatory update, the negative button must not close the screen.
		assertFalse(update.isFinishing());
		// Resetting the static flag keeps later tests from starting with MainActivity blocked.
		APPUpdateTipsActivity.dontStart = false;
	}

	@Test
	public void crashStackTraceIsWrittenToTheCrashLog() throws Exception {
		// saveCrashInfo2File returns the path of the file it wrote. The log must contain the
		// exception line and this method's name from the stack trace.
		String path = CrashHandler.getInstance().saveCrashInfo2File(new IllegalStateException("printer gone"));
		assertNotNull(path);
		String log = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		assertTrue(log.contains("java.lang.IllegalStateException: printer gone"));
		assertTrue(log.contains("crashStackTraceIsWrittenToTheCrashLog"));
	}
}
