package com.PelbeVan.print.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.adapter.ProductLibraryAdapter;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.PelbeVan.print.TicketSteps.answered;
import static com.PelbeVan.print.TicketSteps.row;
import static com.PelbeVan.print.TicketSteps.serverProducts;
import static com.PelbeVan.print.TicketSteps.serverSaveProduct;
import static com.PelbeVan.print.TicketSteps.swipeMenu;
import static com.PelbeVan.print.TicketSteps.ticketTab;
import static com.PelbeVan.print.TicketSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class SmallTicketItemCreateActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** The product library as a user reaches it: ticket tab → new ticket → product library. */
	private static SmallTicketItemCreateActivity openLibrary() throws Exception {
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		ticketTab(main).findViewById(R.id.create).performClick();
		SmallTicketCreateActivity create = Screens.next(main);
		create.findViewById(R.id.productLibrary).performClick();
		SmallTicketItemCreateActivity library = Screens.next(create);
		answered();
		return library;
	}

	private static void add(SmallTicketItemCreateActivity library, String name, String price) throws Exception {
		((EditText) library.findViewById(R.id.name)).setText(name);
		((EditText) library.findViewById(R.id.unitPrice)).setText(price);
		library.findViewById(R.id.save).performClick();
		answered();
	}

	private static ListView list(SmallTicketItemCreateActivity library) {
		return library.findViewById(R.id.listView);
	}

	private static void check(SmallTicketItemCreateActivity library, int position) {
		((CheckBox) row(list(library), position).findViewById(R.id.checkBox)).performClick();
	}

	private static boolean pinned(SmallTicketItemCreateActivity library, int position) {
		// A pinned row is one whose top marker is visible.
		return row(list(library), position).findViewById(R.id.top).getVisibility() == View.VISIBLE;
	}

	@Test
	public void addsPinsDeletesAndReturnsProducts() throws Exception {
		SmallTicketItemCreateActivity library = openLibrary();

		// An empty name is refused with the "enter a product name" toast, and nothing is added.
		add(library, "", "5");
		assertTrue(toast("请输入品名"));
		assertEquals(0, list(library).getAdapter().getCount());

		add(library, "可乐", "3.5");
		add(library, "鸡腿", "8");
		// The typed prices 3.5 and 8 are listed as 3.50 and 8.00.
		assertTrue(Screens.texts(list(library)).containsAll(Arrays.asList("可乐", "3.50", "鸡腿", "8.00")));

		// The order of the two new rows is not relied on; chicken's index is found by its text.
		int chicken = Screens.texts(row(list(library), 0)).contains("鸡腿") ? 0 : 1;
		check(library, chicken);
		// Pinning moves the ticked product to the first row and shows its top marker.
		library.findViewById(R.id.setTop).performClick();
		assertEquals(Arrays.asList("鸡腿", "8.00"), Screens.texts(row(list(library), 0)));
		assertTrue(pinned(library, 0));

		// With chicken pinned at row 0, action 0 on row 1 deletes cola.
		swipeMenu(list(library), 1, 0);
		answered();
		assertEquals(Arrays.asList("鸡腿", "8.00"), Screens.texts(list(library)));
		// The deletion reaches the server, which keeps only chicken.
		assertEquals(Collections.singletonMap("鸡腿", "8.00"), serverProducts(1001));

		check(library, 0);
		library.findViewById(R.id.returnData).performClick();
		assertTrue(library.isFinishing());
		// Returning the selection finishes the library with RESULT_OK.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(library).getResultCode());
		Intent result = shadowOf(library).getResultIntent();
		// The ticked products travel in the selectData extra as a JSON list of SmallTicketItem.
		List<SmallTicketItem> selected = new Gson().fromJson(result.getStringExtra("selectData"),
				new TypeToken<List<SmallTicketItem>>() {
				}.getType());
		assertEquals(1, selected.size());
		assertEquals("鸡腿", selected.get(0).getProductName());
		assertEquals("8.00", selected.get(0).getProductPrice());
	}

	/** A new price for a product already in the library is stored on the phone too, and the pin stays. */
	@Test
	public void changedPriceIsStoredOnPhoneAndKeepsPin() throws Exception {
		SmallTicketItemCreateActivity library = openLibrary();
		add(library, "可乐", "3.5");
		check(library, 0);
		library.findViewById(R.id.setTop).performClick();

		// Tapping a row loads its product into the form, with the price shown as 3.50.
		list(library).performItemClick(row(list(library), 0), 0, 0);
		assertEquals("3.50", ((EditText) library.findViewById(R.id.unitPrice)).getText().toString());
		((EditText) library.findViewById(R.id.unitPrice)).setText("4");
		// Saving under a name already in the library updates that product instead of adding a
		// second.
		library.findViewById(R.id.save).performClick();
		answered();

		assertEquals(Arrays.asList("可乐", "4.00"), Screens.texts(list(library)));
		// After the update the list has a single row, still pinned, and the server holds only the
		// new price.
		assertTrue(pinned(library, 0));
		assertEquals(Collections.singletonMap("可乐", "4.00"), serverProducts(1001));
	}

	/** A lone decimal point is read as 0, and a comma locale still stores and reads back prices with a point. */
	@Test
	public void pricesAreKeptWithAPointInAnyLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as the decimal separator, yet prices must still be stored
		// with a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			SmallTicketItemCreateActivity library = openLibrary();
			// A lone "." is stored as 0.00.
			add(library, "冰块", ".");
			add(library, "可乐", "3.5");
			Map<String, String> prices = new HashMap<>();
			prices.put("冰块", "0.00");
			prices.put("可乐", "3.50");
			assertEquals(prices, serverProducts(1001));
			int cola = Screens.texts(row(list(library), 0)).contains("可乐") ? 0 : 1;
			list(library).performItemClick(row(list(library), cola), cola, 0);
			// Reading the price back into the form under the same locale still gives "3.50".
			assertEquals("3.50", ((EditText) library.findViewById(R.id.unitPrice)).getText().toString());
		} finally {
			// The previous default locale is put back even if an assertion fails, so later tests
			// run unchanged.
			Locale.setDefault(locale);
		}
	}

	/** Products that came from the cloud (library empty on this phone) are deleted on the phone too. */
	@Test
	public void productSyncedFromCloudIsDeletedForGood() throws Exception {
		// The product exists only on the server, so opening the library fills the phone's empty
		// library from it.
		serverSaveProduct(1001, "薯条", "6");
		SmallTicketItemCreateActivity library = openLibrary();
		assertEquals(Arrays.asList("薯条", "6.00"), Screens.texts(list(library)));

		swipeMenu(list(library), 0, 0);
		// The deletion is awaited through answered() before the list and server are checked.
		answered();
		assertEquals(0, list(library).getAdapter().getCount());
		// Deleting removes the product from the server as well, leaving no products for user 1001.
		assertTrue(serverProducts(1001).isEmpty());
	}

	/** Removing a row takes the ticks of the rows after it up with them. */
	@Test
	public void removedRowLeavesTheLaterTicksOnTheirProducts() throws Exception {
		SmallTicketItemCreateActivity library = openLibrary();
		add(library, "可乐", "3.5");
		add(library, "鸡腿", "8");
		add(library, "米饭", "2");
		// The third row is ticked, and its name is kept to check after the removal.
		check(library, 2);
		String ticked = Screens.texts(row(list(library), 2)).get(0);
		((ProductLibraryAdapter) ((WrapperListAdapter) list(library).getAdapter()).getWrappedAdapter()).removeAdapterData(0);
		// Row 1 now holds the product that was at row 2, and its tick moved with it.
		assertEquals(ticked, Screens.texts(row(list(library), 1)).get(0));
		assertTrue(((CheckBox) row(list(library), 1).findViewById(R.id.checkBox)).isChecked());
	}
}
