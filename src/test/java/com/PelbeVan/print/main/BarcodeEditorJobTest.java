/*
 * Checks the barcode tab end to end. Text typed into two fields becomes a 1-D barcode and a QR
 * code, each verified by decoding the shown bitmap with ZXing. The preview and the print list then
 * receive saved image files, and the copied barcode is inserted into the text editor. Native
 * graphics mode gives the bitmaps real pixels for the decoder to read. All steps share one
 * MainActivity, so order matters: the queued entry and the inserted image both carry the barcode
 * file saved earlier.
 */
package com.PelbeVan.print.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The barcode tab: a 1-D barcode and a QR code from typed text, copied, previewed and queued. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeEditorJobTest {

	/**
	 * Runs after the test whether it passed or failed, so Printing.finish is never skipped.
	 */
	@After
	public void tearDown() {
		Printing.finish();
	}

	/** What a scanner reads from the bitmap. */
	private static String scan(Bitmap bitmap) throws Exception {
		// Copies the pixels row by row (stride equals width) into one ARGB array. ZXing turns that
		// into luminance, binarizes it and tries every format it supports. A bitmap with no
		// readable code makes decode throw, which fails the test instead of returning null.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/**
	 * Assumes the ImageView holds a BitmapDrawable; any other drawable fails with a cast error,
	 * and none at all with a null dereference.
	 */
	private static Bitmap shown(MainActivity main, int id) {
		return ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void barcodeAndQrCodeAreMadeCopiedPreviewedAndQueued() throws Exception {
		MainActivity main = Printing.mainWithPrinter();
		main.findViewById(R.id.menu7).performClick();
		Screens.idle(100);

		// an empty field makes nothing, and there is nothing to preview
		main.findViewById(R.id.create1).performClick();
		assertNull(((ImageView) main.findViewById(R.id.barcodeImage1)).getDrawable());
		main.findViewById(R.id.preview1).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		// CODE128 has no Chinese: the user is told, and nothing is made, saved or queued
		((EditText) main.findViewById(R.id.barcode1)).setText("桌号12");
		main.findViewById(R.id.create1).performClick();
		assertEquals("条码创建失败", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) main.findViewById(R.id.barcodeImage1)).getDrawable());
		// Queuing when no barcode was made starts no screen either.
		main.findViewById(R.id.insertList1).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) main.findViewById(R.id.barcode1)).setText("PB-2026-0042");
		main.findViewById(R.id.create1).performClick();
		assertEquals("条码已生成", ShadowToast.getTextOfLatestToast());
		// The barcode is judged by what the decoder reads back, not by its pixels.
		assertEquals("PB-2026-0042", scan(shown(main, R.id.barcodeImage1)));

		((EditText) main.findViewById(R.id.barcode2)).setText("https://example.com/shop?id=42");
		main.findViewById(R.id.create2).performClick();
		assertEquals("二维码已生成", ShadowToast.getTextOfLatestToast());
		assertEquals("https://example.com/shop?id=42", scan(shown(main, R.id.barcodeImage2)));

		// preview shows the saved QR image
		main.findViewById(R.id.preview2).performClick();
		PrinterPreviewActivity preview = Screens.next(main);
		ListView previewList = preview.findViewById(R.id.listView);
		assertEquals(1, previewList.getAdapter().getCount());
		String path = ((PrintEntity) previewList.getAdapter().getItem(0)).getImagePath();
		assertEquals("https://example.com/shop?id=42", scan(BitmapFactory.decodeFile(path.substring("file://".length()))));
		preview.finish();

		// into the print list
		main.findViewById(R.id.insertList1).performClick();
		PrinterLinkedListActivity list = Screens.next(main);
		ListView entries = list.findViewById(R.id.listView);
		assertEquals(1, entries.getAdapter().getCount());
		String queued = ((PrintEntity) entries.getAdapter().getItem(0)).getImagePath();
		// The queued image is the 1-D barcode, not the QR code made last, because insertList1
		// belongs to the barcode row.
		assertEquals("PB-2026-0042", scan(BitmapFactory.decodeFile(queued.substring("file://".length()))));
		list.finish();

		// copy the barcode, insert it on the text tab
		main.findViewById(R.id.copy1).performClick();
		assertEquals("条码已复制", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.menu1).performClick();
		Screens.idle(100);
		LinearLayout editor = main.findViewById(R.id.linearLayout);
		// Focus on the first child decides where the image goes: the insert is expected at index
		// 1, right after it.
		editor.getChildAt(0).requestFocus();
		main.findViewById(R.id.insert).performClick();
		ImageView inserted = (ImageView) editor.getChildAt(1);
		assertTrue(Screens.waitFor(() -> inserted.getDrawable() instanceof BitmapDrawable, 5000));
		// The inserted image must be tagged with the same file path as the queued entry, so the
		// copy points at the saved barcode file.
		assertEquals(queued, inserted.getTag());
	}
}
