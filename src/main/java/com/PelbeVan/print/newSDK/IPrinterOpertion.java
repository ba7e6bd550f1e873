/*
 * Declares the printer connection operations: the PrinterInstance, opening from an Intent,
 * remembering or choosing devices, closing, and Bluetooth or USB auto-connect.
 */
package com.PelbeVan.print.newSDK;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

public interface IPrinterOpertion {
	PrinterInstance getPrinter();
	
	void open(Intent data);
	
	void saveDevice(boolean remember);
	
	void chooseDevice();
	
	void close();
	
	void btAutoConn(final Context context, final Handler handler);
	
	void usbAutoConn(UsbManager usbManager);
}
