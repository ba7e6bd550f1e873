package com.PelbeVan.print;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user and the system do: follows the activities one screen starts, lets time pass,
 * and reads what a screen shows.
 */
public final class Screens {
	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run for the given milliseconds of clock time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits (real time, for background threads and the network) until the condition holds, running the main looper. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.call();
	}

	/** Starts the activity that the intent names (by class or, like the system, by action) as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new AssertionError("no activity answers " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent = new Intent(intent).setComponent(component);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(component.getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			// the user looks at the new screen before the next tap
			pauseBetweenTaps();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The views the app binds with xUtils (@Event) ignore a tap that comes less than 300 ms of real time after
	 * the one before (a double-tap guard, kept in a static field that outlives the test). A user takes longer
	 * between taps: waits until that much time has passed since the last one.
	 */
	public static void pauseBetweenTaps() {
		try {
			java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
					.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			long wait = last.getLong(null) + 300 - System.currentTimeMillis();
			if (wait > 0) {
				Thread.sleep(wait + 1);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the given one started, started in turn. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(intent);
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the visible text views below the view. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
