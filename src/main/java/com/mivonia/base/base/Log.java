/*
 * Wraps android.util.Log behind one static switch that is on by default and replaces null messages
 * with an empty string.
 */
package com.mivonia.base.base;

/**
 * 日志工具
 */
public class Log {
    //打印开关
    private static boolean logSwitch = true;

    public static void setLogSwitch(boolean logSwitch) {
        // A process-wide switch that affects all four levels for every caller.
        Log.logSwitch = logSwitch;
    }

    public static void i(String TAG, String msg) {
        if (logSwitch) {
            android.util.Log.i(TAG, getLog(msg));
        }
    }

    public static void d(String TAG, String msg) {
        if (logSwitch) {
            android.util.Log.d(TAG, getLog(msg));
        }
    }

    public static void e(String TAG, String msg) {
        if (logSwitch) {
            android.util.Log.e(TAG, getLog(msg));
        }
    }

    public static void w(String TAG, String msg) {
        if (logSwitch) {
            android.util.Log.w(TAG, getLog(msg));
        }
    }

    public static String getLog(String string) {
        // A null message becomes ""; any other message passes through unchanged.
        return string != null ? string : "";
    }
}
