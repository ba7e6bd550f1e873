package com.PelbeVan.print;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.PelbeVan.print.activity.StartActivity;
import com.PelbeVan.print.activity.StartAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, against the stand-in print service, and prints what each screen shows
 * (activity and visible texts; a PNG of each window in target/screens). Not a test: README's start command runs it.
 * With -Dlaunch.phone and -Dlaunch.password it also logs in on the login screen, then starts the app again, which
 * logs the saved user in by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	private int shot;

	@Test
	public void launch() throws Exception {
		StandIn.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Screens.app().getPackageName());
		StartAuthActivity auth = Screens.start(launcher);
		Dialog consent = Screens.dialog();
		show(auth.getClass().getSimpleName() + " (consent dialog)", consent.getWindow().getDecorView());
		consent.findViewById(R.id.tv_yes).performClick();

		StartActivity splash = Screens.next(auth);
		Screens.waitFor(() -> false, 1500);
		show(splash);
		Screens.idle(3500);
		Activity login = Screens.next(splash);
		show(login);

		String phone = System.getProperty("launch.phone");
		if (phone != null) {
			show(StandIn.login(phone, System.getProperty("launch.password", "")));

			System.out.println("=== next start: the saved user is logged in automatically");
			while (org.robolectric.Shadows.shadowOf(Screens.app()).getNextStartedActivity() != null) {
				// what the main screen asked for (turning Bluetooth on) is left unanswered
			}
			show(Account.relaunch());
		}
		System.out.println("=== requests the stand-in print service answered:");
		for (String request : com.PelbeVan.standin.PrintServiceStandIn.requests()) {
			System.out.println("    " + request);
		}
	}

	private void show(Activity activity) throws Exception {
		Screens.idle(500);
		show(activity.getClass().getName(), activity.getWindow().getDecorView());
	}

	private void show(String title, View root) throws Exception {
		System.out.println("=== screen: " + title);
		for (String text : Screens.texts(root)) {
			System.out.println("    " + text);
		}
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + (++shot) + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("    (picture: " + file + ")");
		}
	}
}
