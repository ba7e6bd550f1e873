package com.PelbeVan.print.newSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.provider.Settings;

import com.PelbeVan.print.util.MyDataSave;
import com.android.print.sdk.PrinterInstance;

/**
 * 蓝牙打印机连接. Results go to the handler as message what:
 * 101 connected (obj: the printer's address), 102 connecting failed, 103 connection closed,
 * 104 auto connect failed.
 */
public class BluetoothOperation implements IPrinterOpertion {
	public static final int CONNECTED = 101;
	public static final int CONNECT_FAILED = 102;
	public static final int CONNECT_CLOSED = 103;
	public static final int AUTO_CONNECT_FAILED = 104;

	private Context mContext;
	private Handler mHandler;
	private BluetoothAdapter adapter;
	private PrinterInstance mPrinter;
	private String mac;

	public BluetoothOperation(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public PrinterInstance getPrinter() {
		return mPrinter;
	}

	/**
	 * Connects the device named by the BluetoothDeviceList extras. Blocks while connecting: callers
	 * run it on a worker thread.
	 */
	@Override
	public void open(Intent data) {
		String address = data.getStringExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
		if (connect(address)) {
			mHandler.obtainMessage(CONNECTED, address).sendToTarget();
		} else {
			mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
		}
	}

	private synchronized boolean connect(String address) {
		// 切换设备时先断开当前连接
		if (mPrinter != null) {
			mPrinter.closeConnection();
			mPrinter = null;
		}
		adapter.cancelDiscovery();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		PrinterInstance printer = new PrinterInstance(mContext, device);
		if (!printer.openConnection()) {
			return false;
		}
		mPrinter = printer;
		mac = address;
		return true;
	}

	/**
	 * 保存或清除当前设备: true remembers the connected printer for auto connect, false forgets it.
	 */
	@Override
	public void saveDevice(boolean remember) {
		new MyDataSave(mContext).saveBluetoothDevice(remember ? mac : null);
	}

	/**
	 * 打开系统蓝牙设置, where the user finds and pairs a printer.
	 */
	@Override
	public void chooseDevice() {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public synchronized void close() {
		if (mPrinter != null) {
			mPrinter.closeConnection();
			mPrinter = null;
			mHandler.obtainMessage(CONNECT_CLOSED).sendToTarget();
		}
	}

	/**
	 * 自动连接上次保存的打印机, on a new thread. 101 when connected, 104 when no printer is saved,
	 * Bluetooth is off or the connection fails.
	 */
	@Override
	public void btAutoConn(final Context context, final Handler handler) {
		final String address = new MyDataSave(context).getBluetoothDevice();
		if (address == null || address.length() == 0) {
			handler.obtainMessage(AUTO_CONNECT_FAILED).sendToTarget();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (connect(address)) {
					handler.obtainMessage(CONNECTED, address).sendToTarget();
				} else {
					handler.obtainMessage(AUTO_CONNECT_FAILED).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 蓝牙连接没有USB打印机: reports an auto connect failure.
	 */
	@Override
	public void usbAutoConn(UsbManager usbManager) {
		mHandler.obtainMessage(AUTO_CONNECT_FAILED).sendToTarget();
	}
}
