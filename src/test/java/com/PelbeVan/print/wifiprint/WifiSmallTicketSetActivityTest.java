package com.PelbeVan.print.wifiprint;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.DataConversion;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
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

		// logo: the picker's camera tile, the camera app's photo, then the system crop (1:1, 188 x 188)
		Cloud.click(screen, R.id.logo);
		Activity picker = Screens.next(screen);
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		grid.performItemClick(null, 0, 0);
		Intent camera = shadowOf(picker).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		write(camera, 320, 240, Color.DKGRAY);
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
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

		// the test print goes to the user's cloud printer: the logo as ESC/POS raster (GS v 0), then the header
		Cloud.click(screen, R.id.print_test);
		assertTrue(Cloud.toast("打印功能"));
		String printed = PrintServiceStandIn.printJobData(601).get(0).toUpperCase();
		assertTrue(printed, printed.contains("1D7630"));
		byte[] header = "新店开业".getBytes(Charset.forName("GBK"));
		assertTrue(printed, printed.contains(DataConversion.toHexString(header, header.length).toUpperCase()));
	}

	private static Activity open(MainActivity main) throws Exception {
		Activity screen = Cloud.openFromTab(main, R.id.wifiPrinterSettings);
		if (!Screens.waitFor(() -> !text(screen, R.id.head).isEmpty(), 10000)) {
			throw new AssertionError("templates not loaded");
		}
		return screen;
	}

	/** Plays the camera or crop app: a picture of the size written where the intent's EXTRA_OUTPUT points. */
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
