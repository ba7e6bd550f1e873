package com.PelbeVan.print.activity;

import android.app.Instrumentation;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.db.dao.SmallTicketDBDao;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.PelbeVan.print.Cloud.returnResult;
import static com.PelbeVan.print.TicketSteps.answered;
import static com.PelbeVan.print.TicketSteps.connectPrinter;
import static com.PelbeVan.print.TicketSteps.disconnectPrinter;
import static com.PelbeVan.print.TicketSteps.printed;
import static com.PelbeVan.print.TicketSteps.serverSaveTicket;
import static com.PelbeVan.print.TicketSteps.ticketJson;
import static com.PelbeVan.print.TicketSteps.row;
import static com.PelbeVan.print.TicketSteps.serverTickets;
import static com.PelbeVan.print.TicketSteps.ticketTab;
import static com.PelbeVan.print.TicketSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SmallTicketCreateActivityTest {
	/**
	 * The logged-in main screen, set fresh in setUp for each test.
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

	/** Types into the ticket row at index (the list's first position is the header). */
	private static void typeRow(SmallTicketCreateActivity create, int index, String name, String price, int quantity) {
		ListView list = create.findViewById(R.id.listView);
		// Ticket row index 0 is list position 1, just below the header.
		View row = row(list, index + 1);
		// A null name or price leaves that field as it is, so a call can change only the quantity.
		if (name != null) {
			((EditText) row.findViewById(R.id.edit1)).setText(name);
		}
		if (price != null) {
			((EditText) row.findViewById(R.id.edit2)).setText(price);
		}
		((Spinner) row.findViewById(R.id.edit3)).setSelection(quantity - 1);
		// The spinner's position is quantity minus one, so quantity 3 selects position 2. The
		// short idle lets the text and selection changes reach the row before it is read.
		Screens.idle(10);
		row(list, index + 1);
	}

	private static String rowText(SmallTicketCreateActivity create, int index, int id) {
		// Reads an EditText of a ticket row, using the same plus-one offset past the header.
		return ((EditText) row(create.findViewById(R.id.listView), index + 1).findViewById(id)).getText().toString();
	}

	/** The row index whose name is the given one. */
	private static int rowOf(SmallTicketCreateActivity create, String name) {
		ListView list = create.findViewById(R.id.listView);
		// The bound leaves out the two positions that are not ticket rows. Three ticket rows give
		// an adapter count of 5, so i runs 0 to 2.
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			if (name.equals(rowText(create, i, R.id.edit1))) {
				return i;
			}
		}
		// An unknown name fails the test with that name, rather than returning an index.
		throw new AssertionError("no row " + name);
	}

	private static String total(SmallTicketCreateActivity create) {
		// The total field holds the whole label, such as "合计: 21.00", not just the number.
		return ((EditText) create.findViewById(R.id.total)).getText().toString();
	}

	@Test
	public void createsTicketFromLibraryAndTypedRowsAndSavesItForThisUser() throws Exception {
		View tab = ticketTab(main);
		tab.findViewById(R.id.create).performClick();
		SmallTicketCreateActivity create = Screens.next(main);

		((EditText) create.findViewById(R.id.ticketName)).setText("午餐小票");
		((EditText) create.findViewById(R.id.bigTitle)).setText("示例餐厅");
		// Rice at 2 × 3 gives the amount "6.00", always shown with two decimals.
		typeRow(create, 0, "米饭", "2", 3);
		assertEquals("6.00", rowText(create, 0, R.id.edit4));

		// two products from the library, added there first
		create.findViewById(R.id.productLibrary).performClick();
		SmallTicketItemCreateActivity library = Screens.next(create);
		answered();
		for (String[] product : new String[][]{{"可乐", "3.5"}, {"鸡腿", "8"}}) {
			((EditText) library.findViewById(R.id.name)).setText(product[0]);
			((EditText) library.findViewById(R.id.unitPrice)).setText(product[1]);
			library.findViewById(R.id.save).performClick();
			answered();
		}
		ListView products = library.findViewById(R.id.listView);
		// Both saved products are listed; the library had none before this test.
		assertEquals(2, products.getAdapter().getCount());
		((CheckBox) row(products, 0).findViewById(R.id.checkBox)).performClick();
		((CheckBox) row(products, 1).findViewById(R.id.checkBox)).performClick();
		library.findViewById(R.id.returnData).performClick();
		// This hands the library's result back to the editor, which adds the two ticked products
		// as rows.
		returnResult(create, library);

		// Rice plus the two library products make 3 ticket rows; the count minus its two extra
		// positions gives this.
		assertEquals(3, ((ListView) create.findViewById(R.id.listView)).getAdapter().getCount() - 2);
		// A product from the library arrives with quantity 1, so cola's amount equals its price,
		// 3.50.
		assertEquals("3.50", rowText(create, rowOf(create, "可乐"), R.id.edit4));
		typeRow(create, rowOf(create, "可乐"), null, null, 2);
		// Cola now at 3.5 × 2 = 7.00.
		assertEquals("7.00", rowText(create, rowOf(create, "可乐"), R.id.edit4));
		// The total is 6.00 + 7.00 + 8.00 (chicken leg, quantity 1) = 21.00.
		assertEquals("合计: 21.00", total(create));

		create.findViewById(R.id.save).performClick();
		// Saving closes the editor; the limit is in milliseconds.
		assertTrue(Screens.waitFor(create::isFinishing, 10000));
		// Passing the editor's result to main makes the ticket tab list the new ticket.
		returnResult(main, create);
		answered();
		assertEquals(Arrays.asList("午餐小票"), Screens.texts(tab.findViewById(R.id.listView)));

		// The ticket is stored on the server under user 1001, keyed by ticket name, as JSON.
		Map<String, String> saved = serverTickets(1001);
		assertEquals(1, saved.size());
		SmallTicket ticket = new Gson().fromJson(saved.get("午餐小票"), SmallTicket.class);
		assertEquals("示例餐厅", ticket.getBigTitle());
		assertEquals("合计: 21.00", ticket.getTotal());
		assertEquals(3, ticket.getItems().size());
		// Another user id sees none of it.
		assertTrue(serverTickets(1002).isEmpty());
	}

	@Test
	public void editsSavedTicketAndSavesItAgain() throws Exception {
		// Seeds a saved ticket on the server whose only row is soy milk at 2.00 × 2 = 4.00.
		serverSaveTicket(1001, "早餐", ticketJson("早餐", "早餐店", "合计: 4.00", new String[]{"豆浆", "2.00", "2", "4.00"}));
		View tab = ticketTab(main);
		ListView tickets = tab.findViewById(R.id.listView);
		// Tapping the first ticket opens it in the editor, filled from the saved JSON.
		tickets.performItemClick(row(tickets, 0), 0, 0);
		SmallTicketCreateActivity create = Screens.next(main);
		assertEquals("早餐", ((EditText) create.findViewById(R.id.ticketName)).getText().toString());
		assertEquals("豆浆", rowText(create, 0, R.id.edit1));

		// Only the price and quantity change: 2.5 × 2 = 5.00.
		typeRow(create, 0, null, "2.5", 2);
		assertEquals("合计: 5.00", total(create));
		create.findViewById(R.id.save).performClick();
		assertTrue(Screens.waitFor(create::isFinishing, 10000));
		returnResult(main, create);
		answered();

		// Saving again keeps one entry named 早餐 rather than adding a second.
		assertEquals(Arrays.asList("早餐"), Screens.texts(tickets));
		Map<String, String> saved = serverTickets(1001);
		assertEquals(1, saved.size());
		SmallTicket ticket = new Gson().fromJson(saved.get("早餐"), SmallTicket.class);
		// The price is stored as typed, "2.5", while amounts and totals use two decimals.
		assertEquals("2.5", ticket.getItems().get(0).getProductPrice());
		assertEquals("合计: 5.00", ticket.getTotal());
	}

	@Test
	public void printsTicketRowsAndTotalAndKeepsTodaysHistory() throws Exception {
		// The printer must be connected before the print button is used.
		connectPrinter(main);
		View tab = ticketTab(main);
		tab.findViewById(R.id.create).performClick();
		SmallTicketCreateActivity create = Screens.next(main);
		((EditText) create.findViewById(R.id.ticketName)).setText("晚餐");
		((EditText) create.findViewById(R.id.bigTitle)).setText("示例餐厅");
		// Noodles at 12 × 2 give 24.00.
		typeRow(create, 0, "Noodles", "12", 2);
		// A second ticket row has to be added before index 1 can be typed into.
		create.findViewById(R.id.addRow).performClick();
		// Tea at 3 × 1 gives 3.00, so the total is 24.00 + 3.00 = 27.00.
		typeRow(create, 1, "Tea", "3", 1);

		create.findViewById(R.id.print).performClick();
		String printed = printed();
		assertTrue(printed, printed.contains("示例餐厅"));
		assertTrue(printed, printed.contains("Noodles") && printed.contains("12") && printed.contains("24.00"));
		assertTrue(printed, printed.contains("Tea") && printed.contains("3.00"));
		assertTrue(printed, printed.contains("合计: 27.00"));

		// Printing also writes the ticket into the print history that is opened next.
		create.finish();
		tab.findViewById(R.id.printHistory).performClick();
		SmallTicketHistoryActivity history = Screens.next(main);
		((Spinner) history.findViewById(R.id.dateSpinner)).setSelection(3);
		// Position 3 of the date spinner is the one that shows records printed today.
		Screens.idle(10);
		List<String> shown = Screens.texts(history.findViewById(R.id.listView));
		assertEquals("晚餐", shown.get(0));
		// The one record shows two texts, the first of which is the ticket name.
		assertEquals(2, shown.size());
	}

	/** A ticket needs a name; one the server does not take stays on the phone and on the screen. */
	@Test
	public void ticketWithoutNameOrServerIsNotLost() throws Exception {
		ticketTab(main).findViewById(R.id.create).performClick();
		SmallTicketCreateActivity create = Screens.next(main);
		typeRow(create, 0, "米饭", "2", 1);
		// Saving with an empty name is refused with the "enter a ticket name" toast.
		create.findViewById(R.id.save).performClick();
		assertTrue(toast("请输入小票名称"));

		((EditText) create.findViewById(R.id.ticketName)).setText("夜宵");
		PrintServiceStandIn.stop();
		create.findViewById(R.id.save).performClick();
		answered();
		assertTrue(toast("已保存到本地, 同步失败"));
		// A failed sync leaves the editor open, so the typed ticket stays on screen.
		assertFalse(create.isFinishing());
		// The phone's ticket table keeps the ticket under user 1001 and its name, with rice as the
		// first row.
		assertEquals("米饭", new Gson().fromJson(new SmallTicketDBDao(Screens.app()).find(1001, "夜宵").getDataJson(),
				SmallTicket.class).getItems().get(0).getProductName());
	}

	/** Products added in the library are suggested when a name is typed on the ticket. */
	@Test
	public void suggestsProductsAddedInLibrary() throws Exception {
		ticketTab(main).findViewById(R.id.create).performClick();
		SmallTicketCreateActivity create = Screens.next(main);
		create.findViewById(R.id.productLibrary).performClick();
		SmallTicketItemCreateActivity library = Screens.next(create);
		answered();
		((EditText) library.findViewById(R.id.name)).setText("可乐");
		((EditText) library.findViewById(R.id.unitPrice)).setText("3.5");
		library.findViewById(R.id.save).performClick();
		answered();
		// Leaving by back returns no selection, so no rows are added from the library.
		library.findViewById(R.id.back).performClick();
		returnResult(create, library);
		// The editor is resumed by hand after the result is delivered, before a name is typed.
		new Instrumentation().callActivityOnResume(create);

		// List position 1 is the first ticket row; its name field is an AutoCompleteTextView.
		AutoCompleteTextView name = row(create.findViewById(R.id.listView), 1).findViewById(R.id.edit1);
		name.setText("可");
		// Typing 可 must narrow the suggestions to the single product just added.
		assertTrue(Screens.waitFor(() -> name.getAdapter().getCount() == 1, 5000));
		assertEquals("可乐", ((SmallTicketItem) name.getAdapter().getItem(0)).getProductName());
		// The suggested item carries the library's price with two decimals.
		assertEquals("3.50", ((SmallTicketItem) name.getAdapter().getItem(0)).getProductPrice());
	}

	/** A refused price (over 999.99, or a third decimal) or amount (a third decimal) leaves the row as shown. */
	@Test
	public void refusedPriceOrAmountKeepsTheShownValue() throws Exception {
		ticketTab(main).findViewById(R.id.create).performClick();
		SmallTicketCreateActivity create = Screens.next(main);
		typeRow(create, 0, "米饭", "12.5", 1);
		ListView list = create.findViewById(R.id.listView);
		// Position 1 is the first ticket row's bean, checked alongside the field so a refusal must
		// leave both unchanged.
		SmallTicketItem item = (SmallTicketItem) list.getAdapter().getItem(1);
		// 1000 is over 999.99, and 12.555 has a third decimal; each is refused in turn.
		for (String refused : new String[]{"1000", "12.555"}) {
			((EditText) row(list, 1).findViewById(R.id.edit2)).setText(refused);
			// The field shows "12.5" again, as first typed.
			assertEquals("12.5", rowText(create, 0, R.id.edit2));
			assertEquals("12.5", item.getProductPrice());
		}
		((EditText) row(list, 1).findViewById(R.id.edit4)).setText("12.505");
		assertEquals("12.50", rowText(create, 0, R.id.edit4));
		assertEquals("12.50", item.getEdit4());
	}
}
