package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.db.DBOpenHelper;
import com.PelbeVan.print.db.dao.SmallTicketDBDao;
import com.PelbeVan.print.db.dao.SmallTicketHistoryDao;
import com.PelbeVan.print.main.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static com.PelbeVan.print.TicketSteps.connectPrinter;
import static com.PelbeVan.print.TicketSteps.disconnectPrinter;
import static com.PelbeVan.print.TicketSteps.printed;
import static com.PelbeVan.print.TicketSteps.printedBytes;
import static com.PelbeVan.print.TicketSteps.printerOut;
import static com.PelbeVan.print.TicketSteps.row;
import static com.PelbeVan.print.TicketSteps.serverSaveTicket;
import static com.PelbeVan.print.TicketSteps.serverTickets;
import static com.PelbeVan.print.TicketSteps.swipeMenu;
import static com.PelbeVan.print.TicketSteps.ticketJson;
import static com.PelbeVan.print.TicketSteps.ticketTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class SmallTicketHistoryActivityTest {
	/**
	 * Logged in afresh by setUp for each test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
	}

	@After
	public void tearDown() throws Exception {
		disconnectPrinter();
	}

	/** A ticket printed some days ago (0 today), as printing records it. */
	private static void printedBefore(String dataJson, int daysAgo) {
		SmallTicket ticket = new Gson().fromJson(dataJson, SmallTicket.class);
		SmallTicketCreateActivity.savePrintHistory(ticket, Screens.app());
		// One day is 86400000 ms, so daysAgo 1 gives the same time yesterday. The long literal
		// keeps the product in long arithmetic.
		String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		SQLiteDatabase db = new DBOpenHelper(Screens.app()).getWritableDatabase();
		// The record is found by ticket name, so names must differ between records. Date and
		// remarks get the same timestamp.
		db.execSQL("update TAB_PRINT_HISTORY set date = ?, remarks = ? where name = ?", new Object[]{day, day, ticket.getName()});
		db.close();
	}

	/**
	 * The print history opens from the ticket tab's history button, as a new screen on main.
	 */
	private SmallTicketHistoryActivity openHistory() throws Exception {
		ticketTab(main).findViewById(R.id.printHistory).performClick();
		return Screens.next(main);
	}

	private static void day(SmallTicketHistoryActivity history, int position) {
		((Spinner) history.findViewById(R.id.dateSpinner)).setSelection(position);
		// The idle lets the spinner's selection reload the list before it is read.
		Screens.idle(10);
	}

	private static String count(SmallTicketHistoryActivity history) {
		return ((TextView) history.findViewById(R.id.historyCount)).getText().toString();
	}

	/** Prints the preview and waits for the end of the print job. */
	private static void printPreview(PrinterPreviewActivity preview) throws Exception {
		preview.findViewById(R.id.printerAll).performClick();
		// The wait ends only on a showing AlertDialog with the "打印完成" text; a progress dialog does
		// not count. The limit is 45000 ms.
		if (!Screens.waitFor(() -> {
			Dialog dialog = Screens.dialog();
			return dialog instanceof AlertDialog && dialog.isShowing()
					&& Screens.texts(dialog.getWindow().getDecorView()).contains("打印完成");
		}, 45000)) {
			throw new AssertionError("printing did not end");
		}
	}

	@Test
	public void filtersByDayReopensReprintsAndDeletes() throws Exception {
		printedBefore(ticketJson("早餐", "早餐店", "合计: 4.00", new String[]{"Milk", "2.00", "2", "4.00"}), 0);
		printedBefore(ticketJson("昨日单", "快餐店", "合计: 15.00", new String[]{"Rice", "15.00", "1", "15.00"}), 1);
		connectPrinter(main);
		SmallTicketHistoryActivity history = openHistory();
		ListView list = history.findViewById(R.id.listView);
		// Position 0 of the date spinner, the default, shows both records: today's and
		// yesterday's.
		assertEquals("2 条记录", count(history));
		// Position 3 shows today only, position 2 yesterday only, and position 1 neither.
		day(history, 3);
		assertEquals("早餐", Screens.texts(list).get(0));
		assertEquals("1 条记录", count(history));
		day(history, 2);
		assertEquals("昨日单", Screens.texts(list).get(0));
		day(history, 1);
		assertEquals("0 条记录", count(history));
		day(history, 0);
		// With both records listed, their order is not relied on; breakfast is 0 or 1 by its first
		// text.
		int breakfast = "早餐".equals(Screens.texts(row(list, 0)).get(0)) ? 0 : 1;

		// Swipe-menu action 0 reopens the record in the ticket editor.
		swipeMenu(list, breakfast, 0);
		SmallTicketCreateActivity again = Screens.next(history);
		assertEquals("早餐", ((EditText) again.findViewById(R.id.ticketName)).getText().toString());
		again.finish();

		// Action 1 opens the print preview, which shows the title, row and total.
		swipeMenu(list, breakfast, 1);
		PrinterPreviewActivity preview = Screens.next(history);
		assertTrue(Screens.texts(preview).containsAll(Arrays.asList("早餐店", "Milk", "4.00", "合计: 4.00")));
		printPreview(preview);
		String printed = printed();
		assertTrue(printed, printed.contains("早餐店") && printed.contains("Milk") && printed.contains("合计: 4.00"));
		// Reprinting from the preview adds no record, so both records remain.
		assertEquals("a reprint is no new history", 2, new SmallTicketHistoryDao(Screens.app()).get(1001).size());

		((CheckBox) row(list, 1 - breakfast).findViewById(R.id.checkBox)).performClick();
		shadowOf(history).clickMenuItem(R.id.delete);
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(10);
		assertEquals("1 条记录", count(history));
		// Only the breakfast record is left in the history table for user 1001.
		assertEquals(Arrays.asList("早餐"), Arrays.asList(new SmallTicketHistoryDao(Screens.app()).get(1001).get(0).getName()));
	}

	/** A ticket opened again from the history and saved changes the template it was printed from, nothing else. */
	@Test
	public void ticketReopenedFromHistoryIsSavedToItsTemplate() throws Exception {
		String breakfast = ticketJson("早餐", "早餐店", "合计: 4.00", new String[]{"Milk", "2.00", "2", "4.00"});
		serverSaveTicket(1001, "早餐", breakfast);
		serverSaveTicket(1001, "午餐", ticketJson("午餐", "快餐店", "合计: 15.00", new String[]{"Rice", "15.00", "1", "15.00"}));
		// The ticket tab is opened once with both templates on the server, before the history
		// record is written. The phone's copy of 早餐 is compared with the server's at the end.
		ticketTab(main);
		// Only 午餐 is printed, so it is the single history row that gets reopened.
		printedBefore(ticketJson("午餐", "快餐店", "合计: 15.00", new String[]{"Rice", "15.00", "1", "15.00"}), 0);

		SmallTicketHistoryActivity history = openHistory();
		swipeMenu(history.findViewById(R.id.listView), 0, 0);
		SmallTicketCreateActivity again = Screens.next(history);
		((EditText) again.findViewById(R.id.bigTitle)).setText("新快餐店");
		again.findViewById(R.id.save).performClick();
		assertTrue(Screens.waitFor(again::isFinishing, 10000));

		Map<String, String> saved = serverTickets(1001);
		// Saving the reopened ticket keeps two templates and leaves breakfast's JSON exactly as
		// seeded.
		assertEquals(2, saved.size());
		assertEquals(breakfast, saved.get("早餐"));
		assertEquals("新快餐店", new Gson().fromJson(saved.get("午餐"), SmallTicket.class).getBigTitle());
		assertEquals(breakfast, new SmallTicketDBDao(Screens.app()).find(1001, "早餐").getDataJson());
	}

	/** A ticket with a logo shows and prints the logo. */
	@Test
	public void reprintShowsAndPrintsTicketLogo() throws Exception {
		// A 96 × 48 all-black bitmap, so it has content to print.
		Bitmap logo = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
		new Canvas(logo).drawColor(Color.BLACK);
		File file = new File(Screens.app().getFilesDir(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 does not change the file.
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SmallTicket ticket = new Gson().fromJson(ticketJson("带标志", "标志店", "合计: 1.00", new String[]{"Tea", "1.00", "1", "1.00"}), SmallTicket.class);
		ticket.setLogoPath("file://" + file.getAbsolutePath());
		// The ticket is turned back into JSON so the record carries the logo path.
		printedBefore(new Gson().toJson(ticket), 0);
		connectPrinter(main);

		SmallTicketHistoryActivity history = openHistory();
		swipeMenu(history.findViewById(R.id.listView), 0, 1);
		PrinterPreviewActivity preview = Screens.next(history);
		ImageView shown = row(preview.findViewById(R.id.listView), 0).findViewById(R.id.logo);
		// The wait passes only once the logo's own 96-pixel-wide bitmap is shown in the preview's
		// first row.
		assertTrue(Screens.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 96, 10000));

		printPreview(preview);
		assertTrue("the logo is printed as a raster image", raster(printedBytes()));

		// and when printed from the ticket screen
		printerOut().delete();
		swipeMenu(history.findViewById(R.id.listView), 0, 0);
		SmallTicketCreateActivity again = Screens.next(history);
		again.findViewById(R.id.print).performClick();
		assertTrue(printed().contains("标志店"));
		assertTrue("the logo is printed as a raster image", raster(printedBytes()));
	}

	/** GS v 0: a raster image. */
	private static boolean raster(byte[] bytes) {
		// i + 2 < length keeps all three compared bytes inside the array; fewer than three bytes
		// returns false.
		for (int i = 0; i + 2 < bytes.length; i++) {
			if (bytes[i] == 0x1D && bytes[i + 1] == 0x76 && bytes[i + 2] == 0x30) {
				return true;
			}
		}
		return false;
	}
}
