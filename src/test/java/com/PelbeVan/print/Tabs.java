package com.PelbeVan.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.PelbeVan.print.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The settings (menu6) and about (menu8) tabs as the user reaches them: fresh stand-in, log in, tap the left menu. */
public final class Tabs {
	private Tabs() {
	}

	/** Fresh stand-in, seed user 1001 logged in, the left menu entry tapped. */
	public static MainActivity open(int menuId) throws Exception {
		StandIn.start();
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		main.findViewById(menuId).performClick();
		Screens.idle(100);
		// what the main screen asked for on its own (turning Bluetooth on) is not the user's doing
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** Taps the view and returns the screen it opens. */
	public static <T extends Activity> T tap(Activity from, int id) {
		View view = from.findViewById(id);
		view.performClick();
		return Screens.next(from);
	}

	/** The newest alert shown and still open (a loading dialog opened after it does not hide it). */
	public static AlertDialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no alert open");
	}

	/** Waits until the latest toast shows the text. */
	public static boolean toast(String text) throws Exception {
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
