package com.PelbeVan.print.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对工具: calls BluetoothDevice pairing methods by reflection, as they are hidden or missing
 * on some API levels. A method the system does not have throws NoSuchMethodException.
 */
public class BtUtils {

	/**
	 * 开始配对
	 */
	public static boolean createBond(BluetoothDevice device) throws Exception {
		Method method = BluetoothDevice.class.getMethod("createBond");
		return (Boolean) method.invoke(device);
	}

	/**
	 * 设置配对码
	 */
	public static boolean setPin(BluetoothDevice device, String pin) throws Exception {
		Method method = BluetoothDevice.class.getMethod("setPin", byte[].class);
		return (Boolean) method.invoke(device, new Object[] { pin.getBytes() });
	}

	/**
	 * 确认配对
	 */
	public static boolean setPairingConfirmation(BluetoothDevice device) throws Exception {
		Method method = BluetoothDevice.class.getMethod("setPairingConfirmation", boolean.class);
		return (Boolean) method.invoke(device, true);
	}

	/**
	 * 取消用户输入, so the system pairing dialog does not stay open
	 */
	public static boolean cancelPairingUserInput(BluetoothDevice device) throws Exception {
		Method method = BluetoothDevice.class.getMethod("cancelPairingUserInput");
		return (Boolean) method.invoke(device);
	}
}
