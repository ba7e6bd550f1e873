package com.PelbeVan.print;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.PelbeVan.print.activity.SelectorImageActivity;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.PelbeVan.print.main.ImageEditorFragment;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** What the image tests do as the user: open the image tab (left menu 图片编辑) and find its parts. */
public final class Images {
	private Images() {
	}

	/** Fresh stand-in, seed user 1001 logged in, image tab chosen (it opens on the cloud material). */
	public static MainActivity openTab() throws Exception {
		StandIn.start();
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		main.findViewById(R.id.menu2).performClick();
		// the tab adds its cloud part, which loads 100 ms after it shows
		Screens.idle(100);
		Screens.idle(200);
		return main;
	}

	/** The fragment of the given type inside the image tab (cloud or circle). */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T part(MainActivity main, Class<T> type) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof ImageEditorFragment) {
				for (Fragment f : tab.getChildFragmentManager().getFragments()) {
					if (type.isInstance(f)) {
						return (T) f;
					}
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the image tab");
	}

	public static View view(MainActivity main, Class<? extends Fragment> type) {
		return part(main, type).getView();
	}

	/** The address the stand-in serves its stored file under. */
	public static String fileUrl(String name) {
		return "http://127.0.0.1:" + PrintServiceStandIn.httpPort() + "/files/" + name;
	}

	/**
	 * A PNG of one colour that the camera has saved in the device's photos (DCIM, known to the media store, as
	 * the media scanner leaves it); returns its file.
	 */
	public static File picture(String name, int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
		ContentResolver resolver = Screens.app().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			ImageIO.write(image, "png", out);
		}
		try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			cursor.moveToFirst();
			return new File(cursor.getString(0));
		}
	}

	/**
	 * Image tab's 本地 button: the picker opens (the user allows reading the storage) and the user picks the
	 * picture; the image then shows in the viewer.
	 */
	public static StandardImageProgrammatic pickLocal(MainActivity main, File picture) {
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		main.findViewById(R.id.local).performClick();
		SelectorImageActivity selector = Screens.next(main);
		Intent picker = shadowOf(selector).getNextStartedActivityForResult().intent;
		shadowOf(selector).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
				new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
		StandardImageProgrammatic viewer = started(selector, StandardImageProgrammatic.class);
		Screens.idle(100);
		return viewer;
	}

	/** The activity of the given type that the given one started (the system's screens it asked for left aside). */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = startedIntent(from, type);
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
		}
		return Screens.start(intent);
	}

	public static Intent startedIntent(Activity from, Class<? extends Activity> type) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	public static boolean toast(String text) throws Exception {
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
