package com.PelbeVan.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.activity.StartActivity;
import com.PelbeVan.print.activity.StartAuthActivity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests do as the user: start the app, fill the account forms, read the texted code. */
public final class Account {
	private Account() {
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Screens.app().getPackageName());
	}

	/** Fresh stand-in, then the app's first start from the launcher: consent, splash, login screen. */
	public static LoginActivity launch() throws Exception {
		StandIn.start();
		StartAuthActivity auth = Screens.start(launcher());
		Screens.dialog().findViewById(R.id.tv_yes).performClick();
		StartActivity splash = Screens.next(auth);
		Screens.idle(3500);
		return Screens.next(splash);
	}

	/** The app started again from the launcher (consent given before): the screen the splash leaves for. */
	public static <T extends Activity> T relaunch() throws Exception {
		StartAuthActivity auth = Screens.start(launcher());
		StartActivity splash = Screens.next(auth);
		// the auto-login answer, then the rest of the countdown
		if (!Screens.waitFor(() -> {
			Screens.idle(500);
			return splash.isFinishing();
		}, 10000)) {
			throw new AssertionError("splash did not leave");
		}
		return Screens.next(splash);
	}

	/** Logs in on the login screen and returns the main screen it opens, with its lifecycle in the test's hands. */
	public static ActivityController<MainActivity> login(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		if (!Screens.waitFor(login::isFinishing, 10000)) {
			throw new AssertionError("login did not finish: " + ShadowToast.getTextOfLatestToast());
		}
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	public static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the view and returns the screen it opens. */
	public static <T extends Activity> T tap(Activity from, int id) {
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	/** The code the service texted to the phone (what the user reads in the SMS). */
	public static String code(String phone) {
		return PrintServiceStandIn.sentCode(phone);
	}

	public static boolean toast(String text) throws Exception {
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Waits until the latest dialog shows the message, and returns it. */
	public static Dialog dialog(String message) throws Exception {
		if (!Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message), 10000)) {
			throw new AssertionError("no dialog " + message + "; toast " + ShadowToast.getTextOfLatestToast());
		}
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the dialog with the message (BUTTON_POSITIVE...), and lets the tap arrive. */
	public static void press(String message, int button) throws Exception {
		((AlertDialog) dialog(message)).getButton(button).performClick();
		Screens.idle(0);
	}

	/** The screen has no dialog left open (a progress dialog included). */
	public static boolean noDialogOpen(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (context == screen && dialog.isShowing()) {
				return false;
			}
		}
		return true;
	}
}
