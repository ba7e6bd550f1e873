package com.PelbeVan.print;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.PelbeVan.print.main.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the cloud printer tests do as the user (and as the phone's camera and Wi-Fi): open a binding
 * screen from the takeaway tab, show the printer's QR code to the scanner, join networks, and hand
 * finished screens' results back.
 */
public final class Cloud {
	private Cloud() {
	}

	public static final String SHOP_SSID = "ShopWiFi";
	public static final String SHOP_PASSWORD = "shop-pass-1";

	/**
	 * Fresh stand-in, user 1001 on the takeaway tab, the phone on the shop's Wi-Fi with the permissions
	 * the screens ask for granted.
	 */
	public static MainActivity openTab() throws Exception {
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		onNetwork(SHOP_SSID);
		return Takeaway.openTab();
	}

	/** Taps 打印机设置 on the tab, then the kind of printer on the tip screen; returns {tip, binding screen}. */
	public static Activity[] openBinding(MainActivity main, int kind) throws InterruptedException {
		Activity tip = openFromTab(main, R.id.printSettings);
		return new Activity[]{tip, tap(tip, kind)};
	}

	/** Taps the view of the takeaway tab and returns the screen it opens. */
	public static <T extends Activity> T openFromTab(MainActivity main, int id) throws InterruptedException {
		Screens.idle(400);
		Thread.sleep(Math.max(0, lastClick + 310 - System.currentTimeMillis()));
		lastClick = System.currentTimeMillis();
		forgetStarted(main);
		Takeaway.tab(main).findViewById(id).performClick();
		return Screens.next(main);
	}

	/**
	 * Drops the screens started so far and not followed (e.g. the main screen's request to turn
	 * Bluetooth on), so that next() finds the one the following tap starts.
	 */
	private static void forgetStarted(Activity screen) {
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// dropped
		}
	}

	/** Taps the view (past xUtils' 300 ms double-tap guard) and returns the screen it opens. */
	private static long lastClick;

	public static <T extends Activity> T tap(Activity from, int id) throws InterruptedException {
		click(from, id);
		return Screens.next(from);
	}

	public static void click(Activity screen, int id) throws InterruptedException {
		Screens.idle(400);
		// xUtils drops a click that comes within 300 ms (System.currentTimeMillis) of the one before
		Thread.sleep(Math.max(0, lastClick + 310 - System.currentTimeMillis()));
		lastClick = System.currentTimeMillis();
		forgetStarted(screen);
		screen.findViewById(id).performClick();
		Screens.idle(10);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Puts the code where the scanner stand-in's camera looks (getExternalFilesDir(null)/capture.png). */
	public static void showCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = new File(Screens.app().getExternalFilesDir(null), "capture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Shows the code, taps the button that opens the scanner (at once or after a request) and lets the scanner read it. */
	public static void scan(Activity screen, int button, String code) throws Exception {
		showCode(code);
		click(screen, button);
		if (!Screens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000)) {
			throw new AssertionError("no scanner; toast " + ShadowToast.getTextOfLatestToast());
		}
		Screens.next(screen);
		Screens.idle(10);
	}

	/** The phone is connected to the named Wi-Fi (as the system reports it after a switch). */
	public static void onNetwork(String ssid) {
		WifiManager wifi = (WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager connectivity = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Plays the phone's Wi-Fi: once the app has added the network (with the password given), the phone
	 * joins it and tells the apps so.
	 */
	public static void joinAddedNetwork(String ssid, String password) throws Exception {
		WifiManager wifi = (WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE);
		if (!Screens.waitFor(() -> added(wifi, ssid, password), 10000)) {
			throw new AssertionError("the app did not add the network " + ssid + ": " + wifi.getConfiguredNetworks());
		}
		onNetwork(ssid);
		Screens.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		Screens.idle(10);
	}

	private static boolean added(WifiManager wifi, String ssid, String password) {
		List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
		for (WifiConfiguration c : networks) {
			if (("\"" + ssid + "\"").equals(c.SSID) && ("\"" + password + "\"").equals(c.preSharedKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits (letting the clock run, as the screens post their dialogs with a delay) for the alert dialog
	 * with a text that starts with the given one and taps its positive button.
	 */
	public static void confirm(String text) throws Exception {
		if (!Screens.waitFor(() -> {
			Screens.idle(50);
			return Screens.dialog() instanceof AlertDialog && Screens.dialog().isShowing()
					&& Screens.texts(Screens.dialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(text));
		}, 15000)) {
			throw new AssertionError("no dialog " + text + "; toast " + ShadowToast.getTextOfLatestToast());
		}
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(10);
	}

	/** Hands what the finished screen set as its result to the screen that started it. */
	public static void returnResult(Activity caller, Activity finished) {
		if (!finished.isFinishing()) {
			throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// and, as the system does, destroys the finished screen (its receivers go with it)
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(finished, "performDestroy");
		Screens.idle(10);
	}

	/** Returns through the tip screen to the tab and waits for the tab's printer list to show the name. */
	public static List<String> backToList(MainActivity main, Activity tip, Activity screen, String name) throws Exception {
		returnResult(tip, screen);
		returnResult(main, tip);
		ListView printers = Takeaway.tab(main).findViewById(R.id.listView);
		if (!Screens.waitFor(() -> rows(printers).contains(name), 10000)) {
			throw new AssertionError("not in the printer list: " + name + " " + rows(printers));
		}
		return rows(printers);
	}

	/** The texts of the list's rows as its adapter shows them. */
	private static List<String> rows(ListView list) {
		List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	public static boolean toast(String text) throws Exception {
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
