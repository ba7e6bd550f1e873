/*
 * Runs the text tab end to end with native graphics. A QR code made and copied on the barcode tab
 * (menu7) becomes the image inserted between two KnifeText blocks on the text tab (menu1). The
 * first block is made bold, centred and resized through toolbar buttons and their popups. The
 * content is then previewed, added to the print list and printed twice, once over Bluetooth and
 * once to the cloud printer, whose job must match the Bluetooth bytes. A second test checks that
 * previewing an empty editor keeps the cursor visible.
 */
package com.PelbeVan.print.main;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import io.github.mthli.knife.KnifeText;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text tab: compose rich text with a copied image, preview it, queue it and print it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorJobTest {

	@After
	public void tearDown() {
		Printing.finish();
	}

	/** Picks an item of the popup the tab's toolbar button opened. */
	private static void popupTap(View button, int id) {
		button.performClick();
		// Robolectric keeps the latest popup window shown in the app, which is the one the click
		// just opened.
		PopupWindow popup = shadowOf(Screens.app()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void composePreviewQueueAndPrintOverBluetoothAndCloud() throws Exception {
		MainActivity main = Printing.mainWithPrinter();

		// a QR code copied on the barcode tab is the image to insert
		main.findViewById(R.id.menu7).performClick();
		Screens.idle(100);
		((EditText) main.findViewById(R.id.barcode2)).setText("https://example.com/menu");
		main.findViewById(R.id.create2).performClick();
		main.findViewById(R.id.copy2).performClick();
		main.findViewById(R.id.menu1).performClick();
		Screens.idle(100);

		LinearLayout editor = main.findViewById(R.id.linearLayout);
		KnifeText first = (KnifeText) editor.getChildAt(0);
		first.requestFocus();
		first.setText("Today's special");
		// Selecting the whole text makes bold apply to all of it, which is why exactly one
		// StyleSpan is found later over the full range.
		first.setSelection(0, first.length());
		main.findViewById(R.id.bold).performClick();
		popupTap(main.findViewById(R.id.alignment), R.id.justify_center);
		main.findViewById(R.id.textSize).performClick();
		View sizes = shadowOf(Screens.app()).getLatestPopupWindow().getContentView();
		for (View view : sizes.getTouchables()) {
			// contentEquals compares the CharSequence without converting it, so only the size
			// entry labelled 3 is clicked.
			if (view instanceof TextView && "3".contentEquals(((TextView) view).getText())) {
				view.performClick();
			}
		}
		Screens.idle(2000);
		assertEquals(1, first.getText().getSpans(0, first.length(), StyleSpan.class).length);
		assertEquals(Typeface.BOLD, first.getText().getSpans(0, first.length(), StyleSpan.class)[0].getStyle());
		assertEquals(Gravity.CENTER_HORIZONTAL, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Dividing the pixel size by scaledDensity turns it back into scaled pixels, so the
		// expected 36 holds at any screen density, within 0.01.
		assertEquals(36f, first.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);

		first.setSelection(first.length());
		main.findViewById(R.id.insert).performClick();
		assertTrue(editor.getChildAt(1) instanceof ImageView);
		KnifeText second = (KnifeText) editor.getChildAt(2);
		second.setText("Ask at the counter");
		// The copied image reaches the ImageView later, so the test polls up to 5000 ms for a
		// drawable before it previews.
		assertTrue(Screens.waitFor(() -> ((ImageView) editor.getChildAt(1)).getDrawable() != null, 5000));

		// preview: text, image, text
		main.findViewById(R.id.preview).performClick();
		PrinterPreviewActivity preview = Screens.next(main);
		assertEquals(3, ((ListView) preview.findViewById(R.id.listView)).getAdapter().getCount());
		preview.finish();

		// into the print list, which opens with the three entries
		main.findViewById(R.id.addList).performClick();
		PrinterLinkedListActivity list = Screens.next(main);
		assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());

		// print over Bluetooth: three raster images (GS v 0) and the feed lines
		Screens.idle(5000);
		main.findViewById(R.id.printer).performClick();
		byte[] bluetooth = Printing.waitPrinted(1000);
		// After waitPrinted returns, a further half second passes and the complete output is read
		// again with printed before the headers are counted.
		Thread.sleep(500);
		bluetooth = Printing.printed();
		assertEquals(3, count(bluetooth, new byte[]{0x1D, 0x76, 0x30}));

		// the same print to the cloud printer: the job carries the same bytes
		Printing.target(SettingsActivity.PrintTarget.WIFI);
		Screens.idle(5000);
		main.findViewById(R.id.printer).performClick();
		assertTrue(Screens.waitFor(() -> PrintServiceStandIn.printJobData(Printing.CLOUD_PRINTER).size() == 1, 10000));
		List<String> jobs = PrintServiceStandIn.printJobData(Printing.CLOUD_PRINTER);
		// The job's text, turned into bytes by Printing.unhex, must equal the Bluetooth output
		// byte for byte.
		assertArrayEquals(bluetooth, Printing.unhex(jobs.get(0)));
	}

	@Test
	public void previewWithNothingToShowKeepsTheCursor() throws Exception {
		StandIn.start();
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		KnifeText first = (KnifeText) ((LinearLayout) main.findViewById(R.id.linearLayout)).getChildAt(0);
		first.requestFocus();
		main.findViewById(R.id.preview).performClick();
		assertTrue(first.isCursorVisible());
	}

	/**
	 * Counts every occurrence of part in data, overlapping ones included, by trying each start
	 * index where part still fits. For example, data 1D 76 30 1D 76 30 with part 1D 76 30 gives 2.
	 * A part longer than data gives 0, because the loop never runs.
	 */
	private static int count(byte[] data, byte[] part) {
		int count = 0;
		for (int i = 0; i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				count++;
			}
		}
		return count;
	}
}
