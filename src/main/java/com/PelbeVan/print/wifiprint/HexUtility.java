package com.PelbeVan.print.wifiprint;

import android.util.Log;

import com.PelbeVan.print.util.DataConversion;

/**
 * 十六进制显示, for logging the frames of the printer link.
 */
public class HexUtility {

    /**
     * The bytes as hex text ("A1 00 "), also written to the "netty" log.
     */
    public static String toHex(byte[] data) {
        String hex = DataConversion.toHexString(data, data.length);
        Log.d("netty", hex);
        return hex;
    }
}
