// Stand-in for com.android.print.sdk.PrinterInstance of the Bluetooth printer SDK (a vendor jar that
// no registry serves). It plays a plain ESC/POS Bluetooth printer that is not the app's brand:
// - the connection opens when Bluetooth is on and closes on request;
// - every byte sent is appended to a file: the path in System property "printer.out", else
//   "printer-out.bin" in the app's files dir;
// - it answers the model query (GS g k, 1D 67 6B) with a model of its own, MODEL, which is none of
//   the brand's, whatever name the device advertises over Bluetooth; it ignores the brand's ESC # #
//   commands (authorization code and digest), so read() then has nothing.
package com.android.print.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrinterInstance {
    private static final String TAG = "PrinterInstance";
    private static final byte[] QUERY_MODEL = {0x1D, 0x67, 0x6B};
    /** The model this stand-in reports: a plain ESC/POS printer, not one of the brand's. */
    private static final String MODEL = "POS-58 stand-in";

    /** Logs the traffic when true. */
    public static boolean DEBUG = true;

    private final Context context;
    private final BluetoothDevice device;
    private boolean connected = false;
    /** Bytes the printer has sent back and read() has not taken yet. */
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();

    public PrinterInstance(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /** Connects to the device; fails while Bluetooth is off. */
    public synchronized boolean openConnection() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        connected = adapter != null && adapter.isEnabled();
        reply.reset();
        if (DEBUG) {
            Log.d(TAG, "open " + device.getAddress() + ": " + connected);
        }
        return connected;
    }

    public synchronized void closeConnection() {
        connected = false;
        reply.reset();
        if (DEBUG) {
            Log.d(TAG, "close " + device.getAddress());
        }
    }

    /** ESC @: resets the printer's modes. */
    public void init() throws IOException {
        sendByteData(new byte[]{0x1B, 0x40});
    }

    public synchronized void sendByteData(byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("printer not connected");
        }
        FileOutputStream out = new FileOutputStream(outputFile(), true);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (DEBUG) {
            Log.d(TAG, "sent " + data.length + " bytes");
        }
        if (contains(data, QUERY_MODEL)) {
            reply.write(MODEL.getBytes());
        }
    }

    /** What the printer has sent back since the last read, or null when nothing came. */
    public synchronized byte[] read() {
        if (reply.size() == 0) {
            return null;
        }
        byte[] bytes = reply.toByteArray();
        reply.reset();
        return bytes;
    }

    private File outputFile() {
        String path = System.getProperty("printer.out");
        return path != null ? new File(path) : new File(context.getFilesDir(), "printer-out.bin");
    }

    private static boolean contains(byte[] data, byte[] part) {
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
}
