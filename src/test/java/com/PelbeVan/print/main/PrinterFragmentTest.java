/*
 * Exercises the printer tab on Robolectric's Bluetooth shadows. Each test pairs one printer with
 * the adapter, logs in, opens the tab and drives one of: connect, test print, alias, unbind,
 * reconnect on start, name command or scan. Bytes sent to the printer are checked with
 * Takeaway.contains against Takeaway.printed(), and saved state through MyDataSave. MainActivity
 * holds static fields, so setUp and tearDown reset the connected flag and each test gets its own
 * output file. Tests wait up to 20000 ms for a connection or a shown text before asserting.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.activity.TextPrinterActivity;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.util.MyDataSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The printer tab (left menu 打印设置) on Robolectric's Bluetooth shadows and the PrinterInstance stand-in,
 * which answers the model query with its own model (none of the brand's) and never answers the brand's digest query.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterFragmentTest {
	/**
	 * The one printer's address. It is used for the bonded device and expected back as the saved
	 * device, the alias key and the shown address.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private static final String NAME = "PT-210";
	/**
	 * The model the printer answers with; connecting must save it in Devices.
	 */
	private static final String MODEL = "POS-58 stand-in";
	/**
	 * Byte sequences the app is expected to send; tests only look for them in the printed output.
	 */
	private static final byte[] MODEL_QUERY = {0x1D, 0x67, 0x6B};
	private static final byte[] DIGEST_QUERY = {0x1B, 0x23, 0x23, 0x47, 0x4D, 0x44, 0x35};
	/**
	 * Prompt the tab shows while no printer is connected.
	 */
	private static final String PICK_A_PRINTER = "请点击列表进行连接蓝牙打印机";

	private File printerOut;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// A new temp file per test. Its path is published as the system property printer.out, and
		// tearDown clears the property and deletes the file.
		printerOut = File.createTempFile("printer-out", ".bin");
		System.setProperty("printer.out", printerOut.getPath());
		// Called in both setUp and tearDown because the static flag outlives any one activity.
		// Without the reset, a connection left by one test would show up in the next.
		appStartsAfresh();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("printer.out");
		printerOut.delete();
		appStartsAfresh();
	}

	/** A new process: MainActivity keeps "connected" in a static field. */
	private static void appStartsAfresh() throws Exception {
		// Reflection finds the field by name; set takes null as its target because the field is
		// static. A renamed field fails with NoSuchFieldException.
		Field connected = MainActivity.class.getDeclaredField("isConnected");
		connected.setAccessible(true);
		connected.set(null, false);
	}

	/** Bluetooth on, one printer paired with the phone. */
	private static void bondedPrinter(String name) {
		// Leaves Bluetooth enabled and makes the adapter report exactly this one device, named as
		// given and in bonded state.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/**
	 * Logs in, opens the printer tab (menu5) and idles 500 ms before the test reads the tab.
	 */
	private static MainActivity printerTab(String phone, String password) throws Exception {
		MainActivity main = StandIn.login(phone, password);
		main.findViewById(R.id.menu5).performClick();
		Screens.idle(500);
		return main;
	}

	/** Taps the first listed printer. */
	private static void tapPrinter(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.deviceList);
		// Position 0 is the first listed printer; the clicked view is null and the id comes from
		// the adapter.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
	}

	private static void connect(MainActivity main) throws Exception {
		tapPrinter(main);
		// Fails the test if no connection is reported within 20000 ms. The short idle lets the tab
		// refresh afterwards.
		assertTrue(Screens.waitFor(MainActivity::isPrinterConnection, 20000));
		Screens.idle(100);
	}

	private static List<String> shown(MainActivity main) {
		return Screens.texts(main);
	}

	private static int connectionIcon(MainActivity main) {
		// The resource id the title icon was created from: title_connection_status while
		// disconnected, title_connection_status_con while connected.
		return shadowOf(((ImageView) main.findViewById(R.id.titleConnectionStatus)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bluetoothOffAsksToEnableItThenListsBondedPrinters() throws Exception {
		bondedPrinter(NAME);
		// Bluetooth is switched off after pairing, so the printer stays unlisted until the enable
		// request is answered.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);

		// The main screen asks on start (auto-connect is on), the tab asks again when shown.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
		// The two enable requests are taken in order, and neither lists the printer yet.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		assertFalse(shown(main).contains(NAME));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Turns the adapter on, then answers the enable request as granted. The list then shows
		// the printer's name and address.
		shadowOf(main).callOnActivityResult(MainActivity.ENABLE_BT, Activity.RESULT_OK, null);
		Screens.idle(100);
		assertTrue(shown(main).contains(PICK_A_PRINTER));
		assertTrue(shown(main).contains(NAME));
		assertTrue(shown(main).contains(MAC));
	}

	@Test
	public void connectsBondedPrinterAndRecordsItsModel() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		assertTrue(shown(main).contains(PICK_A_PRINTER));
		assertTrue(shown(main).contains(NAME));
		assertEquals(R.drawable.title_connection_status, connectionIcon(main));

		connect(main);
		List<String> tab = shown(main);
		assertTrue(tab.contains("打印机已经连接"));
		assertEquals(NAME, ((TextView) main.findViewById(R.id.deviceName)).getText().toString());
		assertEquals(MAC, ((TextView) main.findViewById(R.id.deviceAddress)).getText().toString());
		assertEquals(R.drawable.title_connection_status_con, connectionIcon(main));
		// The model query must have reached the printer during connect.
		assertTrue(Takeaway.contains(Takeaway.printed(), MODEL_QUERY));
		// User 1001 has no woid: connected, with the prompt to use the brand's printer.
		assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView())
				.contains("感谢您使用示例软件，建议您使用该品牌打印机，才能实现完美打印"));

		// Connecting saves the address, plus a Devices record holding the address and the model
		// the printer answered. getBluetoothIsSupport stays false for this printer.
		MyDataSave saved = new MyDataSave(Screens.app());
		assertEquals(MAC, saved.getBluetoothDevice());
		Devices devices = saved.getDevices();
		assertEquals(MAC, devices.getMac());
		assertEquals(MODEL, devices.getModel());
		assertFalse(saved.getBluetoothIsSupport());
	}

	@Test
	public void testPrintAndTextPrintGoThroughTheConnection() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		connect(main);

		TextView test = (TextView) main.findViewById(R.id.printerTest);
		test.performClick();
		// The test button stays disabled while the test print runs and is enabled again within
		// 5000 ms of idle time.
		assertFalse(test.isEnabled());
		Screens.idle(5000);
		assertTrue(test.isEnabled());

		main.findViewById(R.id.printerText).performClick();
		Screens.idle(500);
		// printerText switches to the text editor tab, recognized here by its title image.
		assertEquals(R.drawable.title_text_editor,
				shadowOf(((ImageView) main.findViewById(R.id.titleImage)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.text).performClick();
		TextPrinterActivity text = Screens.next(main);
		((EditText) text.findViewById(R.id.inputContent)).setText("桌号 8 Hello");
		text.findViewById(R.id.printer).performClick();
		// The typed text must reach the printer encoded as GBK, and the test waits for those exact
		// bytes.
		byte[] words = "桌号 8 Hello".getBytes(Charset.forName("GBK"));
		assertTrue(Screens.waitFor(() -> Takeaway.contains(Takeaway.printed(), words), 20000));
	}

	@Test
	public void aliasIsSavedAndShown() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		connect(main);

		main.findViewById(R.id.settingName).performClick();
		AlertDialog dialog = (AlertDialog) Screens.dialog();
		EditText alias = (EditText) dialog.findViewById(R.id.name);
		// The alias dialog starts out filled with the printer's Bluetooth name.
		assertEquals(NAME, alias.getText().toString());
		alias.setText("前台打印机");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);

		assertEquals("前台打印机", ((TextView) main.findViewById(R.id.deviceName)).getText().toString());
		// The alias is saved under the printer's address.
		assertEquals("前台打印机", new MyDataSave(Screens.app()).getPrinterAlias(MAC));
	}

	@Test
	public void unbindForgetsThePrinterAndDisconnects() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		connect(main);

		// Confirming the unbind dialog disconnects, clears the saved device and shows the device
		// list again with the bonded printer.
		main.findViewById(R.id.binding).performClick();
		((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(500);

		assertFalse(MainActivity.isPrinterConnection());
		assertNull(new MyDataSave(Screens.app()).getBluetoothDevice());
		assertEquals(R.drawable.title_connection_status, connectionIcon(main));
		List<String> tab = shown(main);
		assertFalse(tab.contains("打印机已经连接"));
		assertTrue(tab.contains(PICK_A_PRINTER));
		assertTrue(tab.contains(NAME));
	}

	@Test
	public void nextStartReconnectsOnlyWhenAutoConnectIsOn() throws Exception {
		bondedPrinter(NAME);
		MainActivity first = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		connect(first);

		// commit writes the preference before the next start reads it. appStartsAfresh clears the
		// connected flag left by the first screen.
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putBoolean("bluetooth_auto_connect", false).commit();
		appStartsAfresh();
		MainActivity off = Screens.start(new Intent(Screens.app(), MainActivity.class));
		// The condition never holds and the result is ignored. A second passes, giving any
		// auto-connect the chance to happen before the check.
		Screens.waitFor(() -> false, 1000);
		assertFalse(MainActivity.isPrinterConnection());
		assertEquals(R.drawable.title_connection_status, connectionIcon(off));

		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putBoolean("bluetooth_auto_connect", true).commit();
		appStartsAfresh();
		MainActivity on = Screens.start(new Intent(Screens.app(), MainActivity.class));
		// With auto-connect on, a fresh start reconnects to the saved address without a tap.
		assertTrue(Screens.waitFor(MainActivity::isPrinterConnection, 20000));
		Screens.idle(100);
		assertEquals(R.drawable.title_connection_status_con, connectionIcon(on));
		on.findViewById(R.id.menu5).performClick();
		Screens.idle(500);
		assertTrue(shown(on).contains("打印机已经连接"));
		assertEquals(MAC, ((TextView) on.findViewById(R.id.deviceAddress)).getText().toString());
	}

	@Test
	public void userWhoseWoidDoesNotMatchIsDisconnected() throws Exception {
		// The stand-in printer never answers the digest query, so no woid of user 1003 matches.
		bondedPrinter(NAME);
		// A different account signs in. Tapping the printer shows the connecting text first, and
		// the device list returns once no woid matches.
		MainActivity main = printerTab("13800138003", "246810");
		tapPrinter(main);
		assertTrue(shown(main).contains("正在连接打印机，请稍后..."));
		assertTrue(Screens.waitFor(() -> shown(main).contains(PICK_A_PRINTER), 20000));

		assertFalse(MainActivity.isPrinterConnection());
		assertEquals(R.drawable.title_connection_status, connectionIcon(main));
		// The digest query was sent even though the connection was then dropped.
		assertTrue(Takeaway.contains(Takeaway.printed(), DIGEST_QUERY));
		MyDataSave saved = new MyDataSave(Screens.app());
		assertNull(saved.getBluetoothDevice());
		// The last dialog is not the brand prompt that a successful connect shows.
		assertFalse(Screens.texts(Screens.dialog().getWindow().getDecorView())
				.contains("感谢您使用示例软件，建议您使用该品牌打印机，才能实现完美打印"));
	}

	@Test
	public void failedConnectReachesTheTab() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		// Bluetooth goes off while the list is shown: the connection cannot open.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		tapPrinter(main);
		// The failure text must reach the tab within 20000 ms, and no device is saved.
		assertTrue(Screens.waitFor(() -> shown(main).contains("连接失败，请重新连接"), 20000));

		assertFalse(MainActivity.isPrinterConnection());
		assertEquals(R.drawable.title_connection_status, connectionIcon(main));
		assertNull(new MyDataSave(Screens.app()).getBluetoothDevice());
	}

	@Test
	public void pairingRequestOfAnotherDeviceIsLeftToTheUser() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
		// Sends an ordered pairing request for an address other than the printer's. The app must
		// set neither a PIN nor a confirmation for it.
		main.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, other), null);
		Screens.idle(100);
		assertNull(shadowOf(other).getPin());
		assertNull(shadowOf(other).getPairingConfirmation());
	}

	@Test
	public void bluetoothNameInChineseIsSentWithItsByteCount() throws Exception {
		bondedPrinter(NAME);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		connect(main);
		// the tab offers the name command to the brand's printers alone
		MainActivity.isPelbevanDevices = true;
		// The flag is static, so finally restores it even if a tap throws; later tests then run
		// with the flag off.
		try {
			// The first item of the list dialog that follows opens the name dialog.
			main.findViewById(R.id.settingBtName).performClick();
			((AlertDialog) Screens.dialog()).getListView().performItemClick(null, 0, 0);
			AlertDialog dialog = (AlertDialog) Screens.dialog();
			((EditText) dialog.findViewById(R.id.name)).setText("前台");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} finally {
			MainActivity.isPelbevanDevices = false;
		}
		// getBytes() uses the platform default charset. Under UTF-8 the two characters take 3
		// bytes each, so name.length is 6.
		byte[] name = "前台".getBytes();
		// Eight header bytes, the last being the name's byte count, then the name itself: with a
		// 6-byte name the command is 14 bytes.
		byte[] command = new byte[8 + name.length];
		System.arraycopy(new byte[]{0x1B, 0x23, 0x23, 0x42, 0x54, 0x52, 0x4E, (byte) name.length}, 0, command, 0, 8);
		System.arraycopy(name, 0, command, 8, name.length);
		assertTrue(Screens.waitFor(() -> Takeaway.contains(Takeaway.printed(), command), 5000));
	}

	@Test
	public void scanThatEndedWhileAwayCanBeRepeated() throws Exception {
		bondedPrinter(NAME);
		// Scan permission and GPS are granted so that tapping the scan entry can start a
		// discovery.
		shadowOf(Screens.app()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN);
		shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = printerTab(StandIn.PHONE, StandIn.PASSWORD);
		ListView list = (ListView) main.findViewById(R.id.deviceList);
		TextView scan = (TextView) main.findViewById(R.id.scanDesc);
		// The last list position, with id -1, is the scan entry; tapping it turns the label to the
		// scanning text.
		list.performItemClick(null, list.getCount() - 1, -1);
		assertEquals("正在扫描设备，请稍后...", scan.getText().toString());

		// the user leaves the screen and the scan ends meanwhile
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// Discovery ends while the screen is paused. On resume, the label must show the
		// paired-list text instead of staying on scanning.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Screens.idle(100);
		assertEquals("显示已经配对列表", scan.getText().toString());
		// After two more taps on the same entry, scanning starts again.
		list.performItemClick(null, list.getCount() - 1, -1);
		list.performItemClick(null, list.getCount() - 1, -1);
		assertEquals("正在扫描设备，请稍后...", scan.getText().toString());
	}
}
