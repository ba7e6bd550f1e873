package com.PelbeVan.print.wifiprint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud ticket templates (takeaway tab, 云打印机小票设置): load, copies, logo, save, test print. */
@RunWith(RobolectricTestRunner.class)
public class WifiSmallTicketSetActivityTest {

	@Test
	public void templatesLoadTakeCountsAndALogoComeBackAfterSavingAndTestPrint() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity screen = open(main);
		// seed templates: merchant and customer 1 copy, kitchen and delivery none
		assertEquals("欢迎光临", text(screen, R.id.head));
		assertEquals("1 1 0 0", counts(screen));
		Cloud.click(screen, R.id.aJia);
		Cloud.click(screen, R.id.aJia);
		Cloud.click(screen, R.id.dJia);
		Cloud.click(screen, R.id.cJian);
		assertEquals("3 1 0 1", counts(screen));
		((EditText) screen.findViewById(R.id.head)).setText("新店开业");
		((Spinner) screen.findViewById(R.id.pt)).setSelection(1);

		// logo: a photo from the phone's gallery in the picker, then the system crop (1:1, 188 x 188)
		photo(320, 240, Color.DKGRAY);
		Cloud.click(screen, R.id.logo);
		Activity picker = Screens.next(screen);
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		grid.performItemClick(null, 1, 1);
		Cloud.returnResult(screen, picker);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		write(crop, 188, 188, Color.BLACK);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(188, logoWidth(screen));

		Cloud.click(screen, R.id.save);
		assertTrue(Cloud.toast("保存成功"));

		// reopened, the screen shows what was saved
		screen.finish();
		screen = open(main);
		assertEquals("新店开业", text(screen, R.id.head));
		assertEquals("3 1 0 1", counts(screen));
		assertEquals(188, logoWidth(screen));
		// the style chosen was saved (it was always saved as style 1)
		assertEquals(1, ((Spinner) screen.findViewById(R.id.pt)).getSelectedItemPosition());

		// the test print goes to the user's cloud printer: the logo as ESC/POS raster (GS v 0), then the header
		Cloud.click(screen, R.id.print_test);
		assertTrue(Cloud.toast("打印功能"));
		String printed = PrintServiceStandIn.printJobData(601).get(0).toUpperCase();
		assertTrue(printed.contains("1D7630"));
		StringBuilder header = new StringBuilder();
		for (byte b : "新店开业".getBytes(Charset.forName("GBK"))) {
			header.append(String.format("%02X", b));
		}
		assertTrue(printed.contains(header));
	}

	private static Activity open(MainActivity main) throws Exception {
		// the view names what it opens
		assertEquals("Cloud ticket templates", ((TextView) Takeaway.tab(main).findViewById(R.id.wifiPrinterSettings)).getText().toString());
		Activity screen = Cloud.openFromTab(main, R.id.wifiPrinterSettings);
		if (!Screens.waitFor(() -> !text(screen, R.id.head).isEmpty(), 10000)) {
			throw new AssertionError("templates not loaded");
		}
		return screen;
	}

	/** A photo in the phone's gallery (MediaStore), as the camera app leaves it. */
	private static void photo(int width, int height, int color) throws Exception {
		ContentResolver resolver = Screens.app().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "shop.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		// the file behind the new entry (written directly: its file descriptor cannot be had on this JVM)
		String path;
		try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			cursor.moveToFirst();
			path = cursor.getString(0);
		}
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues done = new ContentValues();
		done.put(MediaStore.Images.Media.IS_PENDING, 0);
		resolver.update(uri, done, null, null);
	}

	/** Plays the crop app: a picture of the size written where the intent's EXTRA_OUTPUT points. */
	private static void write(Intent intent, int width, int height, int color) throws Exception {
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(Environment.getExternalStorageDirectory() + "/download/image/", output.getLastPathSegment());
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static int logoWidth(Activity screen) {
		return ((BitmapDrawable) ((ImageButton) screen.findViewById(R.id.logo)).getDrawable()).getBitmap().getWidth();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String counts(Activity screen) {
		return text(screen, R.id.aCount) + " " + text(screen, R.id.bCount) + " " + text(screen, R.id.cCount) + " " + text(screen, R.id.dCount);
	}
}
