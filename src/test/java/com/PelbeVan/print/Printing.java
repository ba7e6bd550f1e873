package com.PelbeVan.print;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintHandler;
import com.PelbeVan.print.util.PrinterUtil;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The print jobs' side of the tests: a logged-in main screen with the stand-in Bluetooth printer connected
 * on the printer tab as a user connects it, the bytes the printer got, the cloud print target, and the
 * swipe menus of the print lists.
 */
public final class Printing {
	private Printing() {
	}

	public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";
	/** The seed user's bound cloud printer. */
	public static final int CLOUD_PRINTER = 601;

	private static File out;

	/**
	 * Starts the stand-in server, logs in the seed user and connects the paired printer from the printer
	 * tab; the printer's output starts empty. Returns the main screen, back on the text tab.
	 */
	public static MainActivity mainWithPrinter() throws Exception {
		StandIn.start();
		out = File.createTempFile("printer-out", ".bin");
		out.deleteOnExit();
		System.setProperty("printer.out", out.getPath());
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// a new process: MainActivity keeps "connected" in a static field
		java.lang.reflect.Field connected = MainActivity.class.getDeclaredField("isConnected");
		connected.setAccessible(true);
		connected.set(null, false);
		BluetoothDevice device = adapter.getRemoteDevice(PRINTER_ADDRESS);
		shadowOf(device).setName("BT-58");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		Screens.idle(100);
		if (Screens.dialog() != null && Screens.dialog().isShowing()) {
			Screens.dialog().dismiss();
		}
		main.findViewById(R.id.menu5).performClick();
		Screens.idle(500);
		ListView devices = main.findViewById(R.id.deviceList);
		if (!Screens.waitFor(() -> devices.getVisibility() == View.VISIBLE && devices.getChildCount() > 1, 5000)) {
			throw new AssertionError("no paired printer listed");
		}
		devices.performItemClick(devices.getChildAt(0), 0, devices.getAdapter().getItemId(0));
		if (!Screens.waitFor(MainActivity::isPrinterConnection, 15000)) {
			throw new AssertionError("printer did not connect");
		}
		Screens.idle(500);
		if (Screens.dialog() != null && Screens.dialog().isShowing()) {
			Screens.dialog().dismiss();
		}
		main.findViewById(R.id.menu1).performClick();
		Screens.idle(100);
		emptyPrintList(main);
		clearPrinted();
		return main;
	}

	/** Opens the print list from the title bar and deletes all entries and the history, as a user can. */
	public static void emptyPrintList(MainActivity main) {
		main.findViewById(R.id.titleInsert).performClick();
		PrinterLinkedListActivity list = Screens.next(main);
		ListView entries = list.findViewById(R.id.listView);
		// lets the rows' images load first
		waitImages();
		if (entries.getAdapter().getCount() > 0) {
			layout(entries);
			entries.getOnItemLongClickListener().onItemLongClick(entries, entries.getChildAt(0), 0, 0);
			((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Screens.idle(100);
		}
		list.findViewById(R.id.history).performClick();
		Dialog history = Screens.dialog();
		waitImages();
		if (history instanceof AlertDialog && history.isShowing()) {
			((AlertDialog) history).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Screens.idle(100);
		}
		list.finish();
		Screens.idle(100);
	}

	private static void waitImages() {
		try {
			Screens.waitFor(() -> false, 500);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
	}

	/** Puts the printer's output back where other tests expect it (the app's files dir). */
	public static void finish() {
		System.clearProperty("printer.out");
	}

	/** The bytes the stand-in printer got since the last clear. */
	public static byte[] printed() throws Exception {
		return Files.readAllBytes(out.toPath());
	}

	public static void clearPrinted() throws Exception {
		Files.write(out.toPath(), new byte[0]);
	}

	/** Waits until the printer got at least the given number of bytes (printing runs on a worker thread). */
	public static byte[] waitPrinted(int atLeast) throws Exception {
		Screens.waitFor(() -> printed().length >= atLeast, 10000);
		Thread.sleep(200);
		return printed();
	}

	/** The print target setting (SettingsActivity's print_target). */
	public static void target(SettingsActivity.PrintTarget target) {
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
				.putString(SettingsActivity.KEY_PRINT_TARGET, target.toString()).commit();
	}

	/** Taps the button of a row's swipe menu (0 = first). */
	public static void swipeMenu(ListView list, int position, int button) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		// a user taps once the rows show their images
		waitImages();
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		menu.getChildAt(button).performClick();
	}

	/**
	 * The batch printer asks the printer for its head temperature after each job and waits up to 30 s
	 * for an answer (PrinterUtil.readPrintTemp; the query is blank, so none comes). This ends the waits
	 * at once, as the timeout would, and returns when the printing thread is done.
	 */
	public static void skipTemperatureWaits(long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		String stuck = "";
		while (System.currentTimeMillis() < end) {
			Screens.idle(10);
			boolean printing = false;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : entry.getValue()) {
					if (frame.getClassName().equals(PrinterUtil.class.getName()) && frame.getMethodName().equals("readPrintTemp")) {
						printing = true;
						entry.getKey().interrupt();
					}
					if (frame.getClassName().startsWith(PrintHandler.class.getName() + "$")) {
						printing = true;
						stuck = entry.getKey() + " " + java.util.Arrays.toString(entry.getValue());
					}
				}
			}
			if (!printing) {
				Screens.idle(100);
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("printing did not end: " + stuck);
	}

	/** What a scanner reads from each raster image (GS v 0) in the printed bytes, in print order. */
	public static java.util.List<String> scanRasters(byte[] data) throws Exception {
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i + 8 <= data.length; i++) {
			if (data[i] != 0x1D || data[i + 1] != 0x76 || data[i + 2] != 0x30) {
				continue;
			}
			int rowBytes = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;
			int height = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
			int width = rowBytes * 8;
			// a quiet zone around the image, as on paper
			int margin = 16;
			int[] pixels = new int[(width + 2 * margin) * (height + 2 * margin)];
			java.util.Arrays.fill(pixels, 0xFFFFFFFF);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int b = data[i + 8 + y * rowBytes + x / 8] & 0xFF;
					if ((b & (0x80 >> (x % 8))) != 0) {
						pixels[(y + margin) * (width + 2 * margin) + x + margin] = 0xFF000000;
					}
				}
			}
			com.google.zxing.RGBLuminanceSource source = new com.google.zxing.RGBLuminanceSource(width + 2 * margin, height + 2 * margin, pixels);
			texts.add(new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
					new com.google.zxing.common.HybridBinarizer(source))).getText());
			i += 8 + rowBytes * height - 1;
		}
		return texts;
	}

	public static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}

	public static byte[] unhex(String text) {
		text = text.replace(" ", "");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < text.length(); i += 2) {
			bytes.write(Integer.parseInt(text.substring(i, i + 2), 16));
		}
		return bytes.toByteArray();
	}
}
