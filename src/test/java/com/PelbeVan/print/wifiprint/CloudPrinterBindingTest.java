package com.PelbeVan.print.wifiprint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.service.BluetoothBindingService;
import com.PelbeVan.standin.PrinterDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding cloud printers from the takeaway tab (打印机设置), with the printer's side played by PrinterDevice. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrinterBindingTest {
	private static final String PRINTER_AP = "Cloud Printer-5A1B";
	private static final String AP_PASSWORD = "88886666";
	private static final List<String> SHOP_AND_SERVER = Arrays.asList(Cloud.SHOP_SSID, Cloud.SHOP_PASSWORD, "127.0.0.1", "localhost", "18443");
	private PrinterDevice printer;

	@After
	public void tearDown() {
		if (printer != null) {
			printer.stop();
		}
	}

	/**
	 * The Wi-Fi part of a printer's code: its access point, password, set-up host and port (the printer
	 * stand-in on this machine), MAC, model, name.
	 */
	private String wifiCode(String mac) throws Exception {
		printer = new PrinterDevice(mac, "PV58 Cloud").start();
		return PRINTER_AP + "," + AP_PASSWORD + ",127.0.0.1," + printer.port() + "," + mac + ",PV58,PV58 Cloud";
	}

	@Test
	public void wifiPrinterIsBoundThenActivatedWithTheShopWifiAndServer() throws Exception {
		MainActivity main = Cloud.openTab();
		// the view names what it opens
		assertEquals("Printer settings", ((TextView) Takeaway.tab(main).findViewById(R.id.printSettings)).getText().toString());
		Activity[] opened = Cloud.openBinding(main, R.id.bindingWifi);
		Activity screen = opened[1];
		Cloud.type(screen, R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.type(screen, R.id.deviceName, "收银台");

		Cloud.scan(screen, R.id.scan, wifiCode("AA:BB:CC:5A:1B:01"));
		// bound on the server, then the app joins the printer's access point with the code's password
		Cloud.joinAddedNetwork(PRINTER_AP, AP_PASSWORD);
		activatedOnceThoughToldTwice();

		assertTrue(printer.activated());
		// the printer got the shop's Wi-Fi and the cloud server of GETACTIVECONFIG (seed activeConfig)
		assertEquals(SHOP_AND_SERVER, printer.config());
		List<String> rows = Cloud.backToList(main, opened[0], screen, "收银台");
		assertTrue(rows.toString(), rows.contains("AA:BB:CC:5A:1B:01:00:00"));

		// a second printer: with the first one bound, the scan button opens the scanner again
		printer.stop();
		Cloud.onNetwork(Cloud.SHOP_SSID);
		opened = Cloud.openBinding(main, R.id.bindingWifi);
		screen = opened[1];
		Cloud.type(screen, R.id.deviceName, "吧台");
		printer = new PrinterDevice("AA:BB:CC:5A:1C:03", "PV58 Cloud").start();
		Cloud.scan(screen, R.id.scan, "Cloud Printer-5A1C," + AP_PASSWORD + ",127.0.0.1," + printer.port()
				+ ",AA:BB:CC:5A:1C:03,PV58,PV58 Cloud");
		Cloud.joinAddedNetwork("Cloud Printer-5A1C", AP_PASSWORD);
		Cloud.confirm("打印机已激活");
		rows = Cloud.backToList(main, opened[0], screen, "吧台");
		assertTrue(rows.toString(), rows.contains("AA:BB:CC:5A:1C:03:00:00"));
	}

	@Test
	public void wifiAndGprsPrinterIsBoundWithBothModulesThenActivated() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity[] opened = Cloud.openBinding(main, R.id.bindingWifiGprs);
		Activity screen = opened[1];
		Cloud.type(screen, R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.type(screen, R.id.deviceName, "后厨");

		// "WIFI INF:" was refused by an inverted check, and one character too many cut from it
		Cloud.scan(screen, R.id.scan, "GPRS INF:00-11-22-5A-1B-02;WIFI INF:" + wifiCode("AA:BB:CC:5A:1B:02"));
		Cloud.joinAddedNetwork(PRINTER_AP, AP_PASSWORD);
		activatedOnceThoughToldTwice();

		assertEquals(SHOP_AND_SERVER, printer.config());
		List<String> rows = Cloud.backToList(main, opened[0], screen, "后厨");
		assertTrue(rows.toString(), rows.contains("AA:BB:CC:5A:1B:02:00:00"));
		assertTrue(rows.toString(), rows.contains("00-11-22-5A-1B-02-00-00"));
	}

	@Test
	public void skippingBindsAWifiAndGprsPrinterForGprsOnly() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity[] opened = Cloud.openBinding(main, R.id.bindingWifiGprs);
		Activity screen = opened[1];
		Cloud.type(screen, R.id.deviceName, "外卖台");

		Cloud.scan(screen, R.id.skip, "GPRS INF:00-11-22-5A-1B-04;WIFI INF:" + wifiCode("AA:BB:CC:5A:1B:04"));
		Cloud.confirm("打印机绑定成功!\n提示: 当前未激活打印机WIFI功能");

		assertNull(printer.config());
		assertTrue(Cloud.backToList(main, opened[0], screen, "外卖台").contains("00-11-22-5A-1B-04-00-00"));
	}

	@Test
	public void gprsPrinterIsBoundFromItsCode() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity[] opened = Cloud.openBinding(main, R.id.bindingGprs);
		Activity screen = opened[1];

		Cloud.scan(screen, R.id.scan, "GPRS INF:00-11-22-5A-1B-03");
		assertEquals("00-11-22-5A-1B-03", ((TextView) screen.findViewById(R.id.gprsId)).getText().toString());
		Cloud.type(screen, R.id.deviceName, "吧台");
		Cloud.click(screen, R.id.binding);
		Cloud.confirm("打印机绑定成功!");

		assertTrue(Cloud.backToList(main, opened[0], screen, "吧台").contains("00:11:22:5A:1B:03:00:00"));
	}

	@Test
	public void bluetoothPrinterIsPairedWithTheCodesPinAndProvisionedOverItsSerialPort() throws Exception {
		MainActivity main = Cloud.openTab();
		// the phone: Wi-Fi and Bluetooth on, the binding service answering bindService in this process
		((WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothBindingService service = Robolectric.setupService(BluetoothBindingService.class);
		shadowOf(Screens.app()).setComponentNameAndServiceForBindService(
				new ComponentName(Screens.app(), BluetoothBindingService.class), service.onBind(null));
		// the printer's serial port is the socket Robolectric gives for its address
		BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:5A:1B:0B");
		String code = "BT INF:PV58-BT,2468,AA-BB-CC-5A-1B-0B;GPRS INF:00-11-22-5A-1B-0C;WIFI INF:"
				+ wifiCode("AA-BB-CC-5A-1B-0A");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		printer.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

		Activity[] opened = Cloud.openBinding(main, R.id.bindingBtWifiGprs);
		Activity screen = opened[1];
		Cloud.type(screen, R.id.ssidName, Cloud.SHOP_SSID);
		Cloud.type(screen, R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		// submit: config, then the scanner; the code binds the printer (device type from the tip screen,
		// which the screen read under another name and sent as "null") and starts pairing
		Cloud.scan(screen, R.id.submit, code);
		assertEquals("PV58-BT", ((EditText) screen.findViewById(R.id.deviceName)).getText().toString());
		assertTrue(Screens.waitFor(() -> Screens.dialog() != null && Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("自动配对中, 请稍后..."), 10000));

		// the system asks for the PIN, the app gives the code's; pairing completes
		Screens.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Screens.idle(10);
		assertEquals("2468", new String(shadowOf(device).getPin()));
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Screens.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// frames went out with the trailing zeros of netty's backing array, which the printer cannot read
		Cloud.confirm("打印机已激活");

		assertEquals(SHOP_AND_SERVER, printer.config());
		assertTrue(printer.activated());
		List<String> rows = Cloud.backToList(main, opened[0], screen, "PV58-BT");
		assertTrue(rows.toString(), rows.contains("AA:BB:CC:5A:1B:0A:00:00"));
	}

	@Test
	public void codesOfTheWrongFormAreRefusedAndBindingWithoutAGoodScanAsksForOne() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity[] wifi = Cloud.openBinding(main, R.id.bindingWifi);
		Cloud.type(wifi[1], R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.scan(wifi[1], R.id.scan, "GPRS INF:00-11-22-5A-1B-05");
		assertTrue(Cloud.toast("信息错误, 请扫描打印机的二维码(1)"));

		Activity[] both = Cloud.openBinding(main, R.id.bindingWifiGprs);
		Cloud.type(both[1], R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.scan(both[1], R.id.scan, "GPRS INF:00-11-22-5A-1B-06;WIFI INF:Cloud Printer-5A1B,88886666,127.0.0.1,9100,AA:BB:CC:5A:1B:06");
		assertTrue(Cloud.toast("信息错误, 请扫描打印机的二维码(4)"));
		// the half-read code left the MACs unset: Binding dereferenced them
		Cloud.click(both[1], R.id.binding);
		assertTrue(Cloud.toast("请扫描打印机二维码"));
	}

	/**
	 * The system tells more than once that the phone is on the printer's access point: activation runs
	 * once (each broadcast started another exchange with the printer).
	 */
	private void activatedOnceThoughToldTwice() throws Exception {
		Screens.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Cloud.confirm("打印机已激活");
		assertFalse(Screens.waitFor(() -> printer.links() > 1, 1000));
	}

	@Test
	public void aBadCodeAfterABoundPrinterKeepsThatPrintersFields() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity wifi = Cloud.openBinding(main, R.id.bindingWifi)[1];
		Cloud.type(wifi, R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.scan(wifi, R.id.scan, PRINTER_AP + "," + AP_PASSWORD + ",127.0.0.1,9100,AA:BB:CC:5A:1B:08,PV58,PV58 Cloud");
		assertTrue(Screens.waitFor(() -> shadowOf(wifi).getResultCode() == Activity.RESULT_OK, 10000));
		Cloud.scan(wifi, R.id.scan, PRINTER_AP);
		assertTrue(Cloud.toast("信息错误, 请扫描打印机的二维码(2)"));
		// the bad code's one field was kept and read past its end
		Cloud.click(wifi, R.id.binding);
		assertTrue(Cloud.toast("设备已被绑定: AA-BB-CC-5A-1B-08-00-00"));

		Activity both = Cloud.openBinding(main, R.id.bindingWifiGprs)[1];
		Cloud.type(both, R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.scan(both, R.id.scan, "GPRS INF:00-11-22-5A-1B-09;WIFI INF:" + PRINTER_AP + "," + AP_PASSWORD
				+ ",127.0.0.1,9100,AA:BB:CC:5A:1B:09,PV58,PV58 Cloud");
		assertTrue(Screens.waitFor(() -> shadowOf(both).getResultCode() == Activity.RESULT_OK, 10000));
		Cloud.scan(both, R.id.skip, "GPRS INF:00-11-22-5A-1B-09;WIFI INF:" + PRINTER_AP);
		assertTrue(Cloud.toast("信息错误, 请扫描打印机的二维码(4)"));
		Cloud.click(both, R.id.binding);
		assertTrue(Cloud.toast("设备已被绑定: AA-BB-CC-5A-1B-09-00-00"));
	}

	@Test
	public void aFaultyGprsModuleLeadsToWifiOnlyBindingUnderTheTypedName() throws Exception {
		MainActivity main = Cloud.openTab();
		Activity[] opened = Cloud.openBinding(main, R.id.bindingWifiGprs);
		Activity both = opened[1];
		Cloud.type(both, R.id.wifiPassword, Cloud.SHOP_PASSWORD);
		Cloud.type(both, R.id.deviceName, "二楼");
		Cloud.scan(both, R.id.scan, "GPRS INF:00-00-00-00-00-00;WIFI INF:" + wifiCode("AA:BB:CC:5A:1B:07"));
		Cloud.confirm("打印机GPRS模块异常!");

		// the Wi-Fi screen takes over with the scanned code and the name typed on the combined screen
		Activity wifi = Screens.next(both);
		assertEquals("二楼", ((EditText) wifi.findViewById(R.id.deviceName)).getText().toString());
		Cloud.click(wifi, R.id.scan);
		Cloud.joinAddedNetwork(PRINTER_AP, AP_PASSWORD);
		Cloud.confirm("打印机已激活");

		assertTrue(printer.activated());
		Cloud.returnResult(both, wifi);
		List<String> rows = Cloud.backToList(main, opened[0], both, "二楼");
		assertTrue(rows.toString(), rows.contains("AA:BB:CC:5A:1B:07:00:00"));
		assertFalse(rows.toString(), rows.toString().contains("00-00-00-00-00-00"));
	}
}
