/*
 * Checks the print list built from QR codes made on the barcode tab: printing every entry in
 * order, moving printed entries to history and back, the ten-entry limit, editing and deleting
 * entries, and printing from the preview screen. queueQr is the shared entry path: it fills the
 * barcode tab, adds the code to the list and builds the list activity that this started.
 * Printing.mainWithPrinter sets each test up and Printing.finish runs after each one;
 * skipTemperatureWaits and scanRasters let a test read back what was printed as the texts of the
 * QR codes.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.main.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The print list: at most ten entries, edit, delete, history, print all, and printing from its preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterLinkedListJobTest {

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		Printing.finish();
	}

	/** Makes a QR code on the barcode tab and adds it to the print list; returns the list screen it opens (or null). */
	private static PrinterLinkedListActivity queueQr(MainActivity main, String text) {
		// menu7 is the barcode tab. The list screen is returned only if adding started an
		// activity, which is how a refused eleventh entry shows up as null.
		main.findViewById(R.id.menu7).performClick();
		Screens.idle(100);
		((EditText) main.findViewById(R.id.barcode2)).setText(text);
		main.findViewById(R.id.create2).performClick();
		main.findViewById(R.id.insertList2).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : (PrinterLinkedListActivity) Screens.start(next);
	}

	private static ListView entries(Activity screen) {
		return screen.findViewById(R.id.listView);
	}

	@Test
	public void printAllSendsEachEntryInOrderThenTheListMovesToHistory() throws Exception {
		MainActivity main = Printing.mainWithPrinter();
		// Each queued screen is finished, so the next queueQr starts again from the main screen
		// while entries build up in the list.
		queueQr(main, "first ticket").finish();
		queueQr(main, "second ticket").finish();
		PrinterLinkedListActivity list = queueQr(main, "third ticket");
		assertEquals(3, entries(list).getAdapter().getCount());
		Screens.idle(1000);

		list.findViewById(R.id.insert).performClick();
		// Skipping the temperature waits, with a limit of 60000, lets all three jobs finish
		// without real delays.
		Printing.skipTemperatureWaits(60000);
		// The order of the decoded texts proves that entries print in the order they were queued.
		assertEquals(Arrays.asList("first ticket", "second ticket", "third ticket"), Printing.scanRasters(Printing.printed()));
		AlertDialog done = (AlertDialog) Screens.dialog();
		// Confirming the done dialog empties the list.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		assertEquals(0, entries(list).getAdapter().getCount());

		// the history holds them; one goes back into the list
		list.findViewById(R.id.history).performClick();
		AlertDialog history = (AlertDialog) Screens.dialog();
		ListView rows = history.findViewById(R.id.listView);
		assertEquals(3, rows.getAdapter().getCount());
		// Menu item 0 on history row 1 puts that entry back into the list, which then holds one
		// entry.
		Printing.swipeMenu(rows, 1, 0);
		assertEquals("已插入到队列中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, entries(list).getAdapter().getCount());
		// The restored entry keeps the image path made for it on the barcode tab, ending in
		// _barcode2.
		assertTrue(((PrintEntity) entries(list).getAdapter().getItem(0)).getImagePath().endsWith("_barcode2"));

		// a row deleted while the rows' images still load: each late image goes to its own entry
		history.dismiss();
		list.findViewById(R.id.history).performClick();
		ListView again = Screens.dialog().findViewById(R.id.listView);
		// The dialog's list is given a measured 480-wide layout before a row is built with
		// getView.
		again.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		again.layout(0, 0, 480, again.getMeasuredHeight());
		ViewGroup first = (ViewGroup) again.getAdapter().getView(0, null, again);
		((ViewGroup) first.getChildAt(1)).getChildAt(1).performClick();
		// After a one-second wait the history has two rows: the click inside row 0 deleted one of
		// the three.
		Screens.waitFor(() -> false, 1000);
		assertEquals(2, again.getAdapter().getCount());
	}

	@Test
	public void listTakesTenEntriesAndEditsAndDeletesThem() throws Exception {
		MainActivity main = Printing.mainWithPrinter();
		for (int i = 1; i <= 10; i++) {
			// At i == 6 the static printerLinkedList is swapped for an empty list through
			// reflection, so entries 1 to 5 remain only in saved storage, and the limit of ten
			// still counts them.
			if (i == 6) {
				// a new process: the list in memory starts empty, the saved one stays
				java.lang.reflect.Field queue = PrinterLinkedListActivity.class.getDeclaredField("printerLinkedList");
				queue.setAccessible(true);
				queue.set(null, new java.util.ArrayList<PrintEntity>());
			}
			queueQr(main, "entry " + i).finish();
		}
		// the eleventh is refused with a dialog, and the list does not open
		assertNull(queueQr(main, "entry 11"));
		assertEquals("请打印或清空任务再插入", shadowOf((AlertDialog) Screens.dialog()).getMessage().toString());
		Screens.dialog().dismiss();

		main.findViewById(R.id.titleInsert).performClick();
		PrinterLinkedListActivity list = Screens.next(main);
		ListView entries = entries(list);
		assertEquals(10, entries.getAdapter().getCount());
		Screens.waitFor(() -> false, 1000);

		// edit the second entry in the image editor; the edited image takes its place
		Printing.swipeMenu(entries, 1, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("listPosition", -1));
		String second = ((PrintEntity) entries.getAdapter().getItem(1)).getImagePath();
		assertEquals(second, edit.getStringExtra("imageURL"));
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK,
				new Intent().putExtra("imageURL", "/sdcard/download/image/1-crop").putExtra("listPosition", 1));
		Screens.waitFor(() -> false, 1000);
		assertEquals("file:///sdcard/download/image/1-crop", ((PrintEntity) entries(list).getAdapter().getItem(1)).getImagePath());

		// delete one by its swipe menu, one by a long press, then all
		Printing.swipeMenu(entries(list), 0, 1);
		Screens.waitFor(() -> false, 1000);
		assertEquals(9, entries(list).getAdapter().getCount());
		assertEquals("file:///sdcard/download/image/1-crop", ((PrintEntity) entries(list).getAdapter().getItem(0)).getImagePath());
		// A long press on row 0 opens a dialog whose positive button deletes that entry alone.
		entries(list).getOnItemLongClickListener().onItemLongClick(entries(list), null, 0, 0);
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		assertEquals(8, entries(list).getAdapter().getCount());
		Screens.waitFor(() -> false, 1000);
		// all cleared while a row's image still loads (not in memory): the late image finds its own entry
		entries(list).getOnItemLongClickListener().onItemLongClick(entries(list), null, 3, 0);
		ImageLoader.getInstance().clearMemoryCache();
		entries(list).getAdapter().getView(1, null, entries(list));
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Screens.waitFor(() -> false, 1000);
		assertEquals(0, entries(list).getAdapter().getCount());
	}

	@Test
	public void previewLeftWhilePrintingStillMovesTheListToHistory() throws Exception {
		MainActivity main = Printing.mainWithPrinter();
		PrinterLinkedListActivity list = queueQr(main, "only ticket");
		list.findViewById(R.id.preview).performClick();
		// The preview is destroyed right after its print starts; the print still completes and the
		// list is emptied.
		ActivityController<PrinterPreviewActivity> preview =
				Robolectric.buildActivity(PrinterPreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		preview.get().findViewById(R.id.printerAll).performClick();
		preview.pause().stop().destroy();
		Printing.skipTemperatureWaits(60000);
		assertEquals(Arrays.asList("only ticket"), Printing.scanRasters(Printing.printed()));
		list.finish();
		main.findViewById(R.id.titleInsert).performClick();
		// Reopening the list from the title button shows no entries.
		assertEquals(0, entries(Screens.next(main)).getAdapter().getCount());
	}

	@Test
	public void previewFromTheListPrintsAndClearsButNotToTheCloud() throws Exception {
		MainActivity main = Printing.mainWithPrinter();
		PrinterLinkedListActivity list = queueQr(main, "only ticket");
		list.findViewById(R.id.preview).performClick();
		PrinterPreviewActivity preview = Screens.next(list);
		assertEquals(1, entries(preview).getAdapter().getCount());

		// the cloud target cannot print a list
		Printing.target(SettingsActivity.PrintTarget.WIFI);
		preview.findViewById(R.id.printerAll).performClick();
		assertEquals("打印队列仅支持蓝牙打印机", ShadowToast.getTextOfLatestToast());
		Printing.target(SettingsActivity.PrintTarget.Bluetooth);

		preview.findViewById(R.id.printerAll).performClick();
		Printing.skipTemperatureWaits(60000);
		assertEquals(Arrays.asList("only ticket"), Printing.scanRasters(Printing.printed()));
		// After printing from the preview, both the preview's list and the list screen are empty.
		assertEquals(0, entries(preview).getAdapter().getCount());
		preview.finish();
		main.findViewById(R.id.titleInsert).performClick();
		assertEquals(0, entries(Screens.next(main)).getAdapter().getCount());
	}
}
