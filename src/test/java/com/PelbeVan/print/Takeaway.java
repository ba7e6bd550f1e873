package com.PelbeVan.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.widget.ListView;

import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.TakeawayFragment;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** What the takeaway tests do as the user: open the tab, follow its screens, use a printer and the web pages. */
public final class Takeaway {
	private Takeaway() {
	}

	/** Fresh stand-in, seed user 1001 logged in, takeaway tab (left menu 外卖设置) chosen and loaded. */
	public static MainActivity openTab() throws Exception {
		return openTab(StandIn.PHONE, StandIn.PASSWORD);
	}

	/** The same for the seed user with this phone and password. */
	public static MainActivity openTab(String phone, String password) throws Exception {
		// a new app process: no printer connected yet (the main screen keeps the link state in a static field)
		java.lang.reflect.Field connected = MainActivity.class.getDeclaredField("isConnected");
		connected.setAccessible(true);
		connected.setBoolean(null, false);
		StandIn.start();
		MainActivity main = StandIn.login(phone, password);
		main.findViewById(R.id.menu4).performClick();
		Screens.idle(100);
		ListView printers = tab(main).findViewById(R.id.listView);
		if (!Screens.waitFor(() -> printers.getAdapter() != null, 10000)) {
			throw new AssertionError("takeaway tab did not load");
		}
		// the tab loads on resume and again when shown: let both answers arrive
		Screens.waitFor(() -> false, 1000);
		return main;
	}

	/** The takeaway tab's view in the main screen. */
	public static android.view.View tab(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TakeawayFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no takeaway tab");
	}

	/** The number on the platform's badge on the tab, or null while the badge is hidden. */
	public static String badge(MainActivity main, int platform) {
		android.view.ViewGroup holder = (android.view.ViewGroup) tab(main).findViewById(platform).getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof com.mivonia.view.BadgeView) {
				com.mivonia.view.BadgeView badge = (com.mivonia.view.BadgeView) holder.getChildAt(i);
				return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : null;
			}
		}
		throw new AssertionError("no badge");
	}

	/** Leaves the tab for the text tab and comes back, which reloads it. */
	public static void reshow(MainActivity main) throws Exception {
		main.findViewById(R.id.menu1).performClick();
		main.findViewById(R.id.menu4).performClick();
		Screens.waitFor(() -> false, 1500);
	}

	/** Taps the view and returns the screen it opens. */
	public static <T extends Activity> T tap(Activity from, int id) {
		Screens.pauseBetweenTaps();
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	/** Waits for the loading dialog the screen has just opened (the latest dialog) to close. */
	public static void loaded(com.mivonia.base.base.BaseActivity screen) throws Exception {
		if (!Screens.waitFor(() -> {
			android.app.Dialog d = Screens.dialog();
			return d == null || !d.isShowing();
		}, 10000)) {
			throw new AssertionError("still loading");
		}
	}

	public static boolean toast(String text) throws Exception {
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/**
	 * Connects a bonded Bluetooth printer as the user does: Bluetooth on, printer tab (left menu 打印设置),
	 * tap the printer in the list of paired devices.
	 */
	public static void connectPrinter(MainActivity main) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("POS58");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		main.findViewById(R.id.menu5).performClick();
		Screens.idle(100);
		ListView devices = main.findViewById(R.id.deviceList);
		devices.performItemClick(null, 0, 0);
		if (!Screens.waitFor(MainActivity::isPrinterConnection, 15000)) {
			throw new AssertionError("printer not connected");
		}
		// not the brand's printer: the main screen suggests one; the user closes the prompt
		android.app.Dialog prompt = Screens.dialog();
		if (prompt != null && prompt.isShowing()) {
			prompt.dismiss();
		}
		main.findViewById(R.id.menu4).performClick();
	}

	/** What the stand-in Bluetooth printer has received. */
	public static byte[] printed() throws Exception {
		File file = TicketSteps.printerOut();
		return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	public static boolean printedText(String text) throws Exception {
		return Screens.waitFor(() -> contains(printed(), text.getBytes(Charset.forName("GBK"))), 10000);
	}

	/** Whether the bytes hold the part. */
	public static boolean contains(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return true;
			}
		}
		return false;
	}

	private static final Pattern CALL = Pattern.compile("app\\.(\\w+)\\((?:'([^']*)')?\\)");

	/**
	 * Opens the page the web view was told to load, as the web view would (a GET of its URL), and makes the
	 * call the page's script makes on the "app" bridge, from a bridge thread of its own as WebView does.
	 * Returns the page's text.
	 */
	public static String openPage(WebView webView) throws Exception {
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		if (url == null) {
			throw new AssertionError("the web view loaded nothing");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String page;
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			page = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		Matcher call = CALL.matcher(page);
		Object bridge = shadow.getJavascriptInterface("app");
		if (call.find() && bridge != null) {
			boolean withText = call.group(2) != null;
			Method method = withText ? bridge.getClass().getMethod(call.group(1), String.class)
					: bridge.getClass().getMethod(call.group(1));
			HandlerThread thread = new HandlerThread("JavaBridge");
			thread.start();
			CountDownLatch done = new CountDownLatch(1);
			Throwable[] failure = new Throwable[1];
			new Handler(thread.getLooper()).post(() -> {
				try {
					if (withText) {
						method.invoke(bridge, call.group(2));
					} else {
						method.invoke(bridge);
					}
				} catch (Throwable e) {
					failure[0] = e;
				}
				done.countDown();
			});
			done.await();
			thread.quitSafely();
			if (failure[0] != null) {
				throw new AssertionError(failure[0]);
			}
		}
		return page.replaceAll("<script>.*?</script>", "").replaceAll("<[^>]+>", "");
	}
}
