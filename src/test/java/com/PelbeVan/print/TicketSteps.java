package com.PelbeVan.print;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.SmallTicketEditFragment;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the ticket tests share: the left menu, a printer connected on the printer tab, the rows of a list and
 * their swipe menus, the result a screen hands back, what the stand-in server holds and what its printer got.
 */
public final class TicketSteps {
	/** Left menu positions (MainLeftFragment.MenuIndex). */
	public static final int TAB_TICKETS = 2;
	public static final int TAB_PRINTER = 4;

	public static final String PRINTER_MAC = "66:55:44:33:22:11";

	private TicketSteps() {
	}

	/** Taps an entry of the left menu. */
	public static void tab(MainActivity main, int index) {
		RadioGroup menu = main.findViewById(R.id.radioGroup);
		menu.getChildAt(index).performClick();
		Screens.idle(100);
	}

	/** The ticket templates tab (left menu 小票编辑), shown and loaded. */
	public static View ticketTab(MainActivity main) throws Exception {
		tab(main, TAB_TICKETS);
		View root = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SmallTicketEditFragment) {
				root = fragment.getView();
			}
		}
		View tab = root;
		if (tab == null || !Screens.waitFor(() -> tab.findViewById(R.id.listView).getVisibility() == View.VISIBLE, 10000)) {
			throw new AssertionError("the ticket tab did not load");
		}
		Screens.idle(10);
		return tab;
	}

	/** Pairs a printer with the phone, opens the printer tab and taps the printer, as a user does. */
	public static void connectPrinter(MainActivity main) throws Exception {
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(PRINTER_MAC);
		shadowOf(device).setName("POS-58");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// a test is a new process, but MainActivity keeps "connected" in a static field
		Field connected = MainActivity.class.getDeclaredField("isConnected");
		connected.setAccessible(true);
		connected.set(null, false);

		tab(main, TAB_PRINTER);
		ListView devices = main.findViewById(R.id.deviceList);
		if (!Screens.waitFor(() -> devices.getVisibility() == View.VISIBLE && devices.getAdapter() != null
				&& devices.getAdapter().getCount() > 1, 5000)) {
			throw new AssertionError("the printer tab lists no paired printer");
		}
		devices.performItemClick(null, 0, devices.getAdapter().getItemId(0));
		if (!Screens.waitFor(MainActivity::isPrinterConnection, 10000)) {
			throw new AssertionError("the printer did not connect");
		}
		connectedOn = main;
		Screens.idle(100);
		printerOut().delete();
	}

	private static MainActivity connectedOn;

	/** Unbinds the printer connectPrinter connected on the printer tab, so no connection is left for the next test. */
	public static void disconnectPrinter() throws Exception {
		MainActivity main = connectedOn;
		connectedOn = null;
		if (main == null || !MainActivity.isPrinterConnection()) {
			return;
		}
		tab(main, TAB_PRINTER);
		main.findViewById(R.id.binding).performClick();
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (!Screens.waitFor(() -> !MainActivity.isPrinterConnection(), 5000)) {
			throw new AssertionError("the printer did not disconnect");
		}
	}

	/** Where the stand-in printer writes what it receives. */
	public static File printerOut() {
		String path = System.getProperty("printer.out");
		return path != null ? new File(path) : new File(Screens.app().getFilesDir(), "printer-out.bin");
	}

	/** What the printer got so far, once bytes stop coming. */
	public static byte[] printedBytes() throws Exception {
		File out = printerOut();
		long size = -1;
		for (int i = 0; i < 60 && (size != out.length() || size == 0); i++) {
			size = out.length();
			Thread.sleep(50);
		}
		return out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
	}

	/** The same as text (GBK, the printer's code page). */
	public static String printed() throws Exception {
		return new String(printedBytes(), Charset.forName("GBK"));
	}

	/** The view of an adapter position, laying out the list first. */
	public static View row(ListView list, int position) {
		Screens.idle(10);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		if (view == null) {
			throw new AssertionError("row " + position + " is not on screen");
		}
		return view;
	}

	/** Swipes a row of a SwipeMenuListView open and taps the menu button at index. */
	public static void swipeMenu(ListView list, int position, int index) {
		ViewGroup layout = (ViewGroup) row(list, position);
		ViewGroup menu = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
		menu.getChildAt(index).performClick();
		Screens.idle(10);
	}

	/** Waits until no progress dialog shows (the screen's request has been answered). */
	public static void answered() throws Exception {
		if (!Screens.waitFor(() -> !(Screens.dialog() instanceof ProgressDialog) || !Screens.dialog().isShowing(), 10000)) {
			throw new AssertionError("no answer");
		}
		Screens.idle(10);
	}

	public static boolean toast(String text) throws Exception {
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** A ticket with a title and rows of {name, price, quantity, amount}. */
	public static String ticketJson(String name, String title, String total, String[]... rows) {
		SmallTicket ticket = new SmallTicket();
		ticket.setName(name);
		ticket.setBigTitle(title);
		ticket.setTotal(total);
		for (String[] row : rows) {
			SmallTicketItem item = new SmallTicketItem();
			item.setProductName(row[0]);
			item.setProductPrice(row[1]);
			item.setEdit3(row[2]);
			item.setEdit4(row[3]);
			ticket.getItems().add(item);
		}
		return new Gson().toJson(ticket);
	}

	/** Saves a ticket on the stand-in server as another phone of the user would. */
	public static void serverSaveTicket(int userId, String name, String dataJson) throws Exception {
		Map<String, String> body = new LinkedHashMap<>();
		body.put("userId", "" + userId);
		body.put("name", name);
		body.put("dataJson", dataJson);
		AtomicReference<BaseResult<SmallTicketDB>> answer = new AtomicReference<>();
		OkGo.<BaseResult<SmallTicketDB>>post(Urls.SAVETICKET_URL).upJson(new Gson().toJson(body)).isMultipart(false)
				.execute(new DialogCallback<BaseResult<SmallTicketDB>>(null) {
					@Override
					public void onSuccess(Response<BaseResult<SmallTicketDB>> response) {
						answer.set(response.body());
					}
				});
		if (!Screens.waitFor(() -> answer.get() != null, 10000) || !answer.get().success) {
			throw new AssertionError("the server did not save the ticket");
		}
	}

	/** What the stand-in server holds as the user's tickets: name → dataJson. */
	public static Map<String, String> serverTickets(int userId) throws Exception {
		AtomicReference<BaseResult<List<SmallTicketDB>>> answer = new AtomicReference<>();
		OkGo.<BaseResult<List<SmallTicketDB>>>post(Urls.LISTTICKETBYUSER_URL)
				.upJson("{\"userId\":\"" + userId + "\"}").isMultipart(false)
				.execute(new DialogCallback<BaseResult<List<SmallTicketDB>>>(null) {
					@Override
					public void onSuccess(Response<BaseResult<List<SmallTicketDB>>> response) {
						answer.set(response.body());
					}
				});
		if (!Screens.waitFor(() -> answer.get() != null, 10000) || !answer.get().success) {
			throw new AssertionError("the server did not list the tickets");
		}
		Map<String, String> tickets = new LinkedHashMap<>();
		for (SmallTicketDB ticket : answer.get().data) {
			if (tickets.put(ticket.getName(), ticket.getDataJson()) != null) {
				throw new AssertionError("two tickets named " + ticket.getName() + " on the server");
			}
		}
		return tickets;
	}

	/** What the stand-in server holds as the user's product library: name → price. */
	public static Map<String, String> serverProducts(int userId) throws Exception {
		AtomicReference<BaseResult<List<SmallTicketItem>>> answer = new AtomicReference<>();
		OkGo.<BaseResult<List<SmallTicketItem>>>post(Urls.LISTPRODUCTBYUSER_URL)
				.upJson("{\"userID\":\"" + userId + "\"}").isMultipart(false)
				.execute(new DialogCallback<BaseResult<List<SmallTicketItem>>>(null) {
					@Override
					public void onSuccess(Response<BaseResult<List<SmallTicketItem>>> response) {
						answer.set(response.body());
					}
				});
		if (!Screens.waitFor(() -> answer.get() != null, 10000) || !answer.get().success) {
			throw new AssertionError("the server did not list the products");
		}
		Map<String, String> products = new LinkedHashMap<>();
		for (SmallTicketItem item : answer.get().data) {
			products.put(item.getProductName(), item.getProductPrice());
		}
		return products;
	}

	/** Saves a product on the stand-in server as another phone of the user would. */
	public static void serverSaveProduct(int userId, String name, String price) throws Exception {
		AtomicReference<BaseResult<SmallTicketItem>> answer = new AtomicReference<>();
		OkGo.<BaseResult<SmallTicketItem>>post(Urls.SAVEPRODUCT_URL)
				.upJson("{\"userID\":\"" + userId + "\",\"productName\":\"" + name + "\",\"productPrice\":\"" + price + "\"}")
				.isMultipart(false)
				.execute(new DialogCallback<BaseResult<SmallTicketItem>>(null) {
					@Override
					public void onSuccess(Response<BaseResult<SmallTicketItem>> response) {
						answer.set(response.body());
					}
				});
		if (!Screens.waitFor(() -> answer.get() != null, 10000) || !answer.get().success) {
			throw new AssertionError("the server did not save the product");
		}
	}
}
