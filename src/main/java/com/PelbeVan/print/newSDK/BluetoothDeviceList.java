package com.PelbeVan.print.newSDK;

/**
 * Intent extras naming the Bluetooth printer to connect, as read by BluetoothOperation.open.
 */
public class BluetoothDeviceList {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";
}
