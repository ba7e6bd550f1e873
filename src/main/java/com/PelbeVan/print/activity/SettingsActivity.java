/*
 * Hosts SettingsPreferenceFragment and offers static getters that read printer settings from the
 * default SharedPreferences. On a first visit, flagged by MyDataSave, it runs a chain of dialogs:
 * print target, then auto-connect, then order sound, then cutter. Each answer is committed to
 * preferences before the next dialog opens, and choosing WIFI ends the chain. After some answers
 * the fragment is rebuilt so it shows the new values. onDestroy clears the first-visit flag, so
 * the chain appears at most once however far the user got.
 */
package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.base.BaseSwipeBackActivity;

/**
 * Settings.
 */
public class SettingsActivity extends BaseSwipeBackActivity {

    private SettingsPreferenceFragment settingsPreferenceFragment;
    public final static String KEY_CLOUD_PRINT_IMAGE = "cloud_print_image";//云打印功能
    public static final String KEY_CUTTER_LINE = "key_cutter_line";
    public final static String PRINT_TARGET_DEFAULT = "Bluetooth";// 默认连接方式
    /**
     * Keys in the default SharedPreferences, read by the static getters and written by the dialog
     * handlers.
     */
    public static final String KEY_PRINT_TARGET = "print_target",// 连接方式
            KEY_BLUETOOTH_PRINTER_ORDER = "bluetooth_printer_order",// 蓝牙打印机的打印顺序
            KEY_BLUETOOTH_AUTO_CONNECT = "bluetooth_auto_connect",//蓝牙打印机是否自动连接
            KEY_TEST_BINDING = "test_binding_printer",//测试蓝牙打印机（点击事件）
            KEY_CHECK_UPDATE = "check_update",//检查更新
            KEY_PRIVACY_POLICY = "privacy_policy",
            KEY_PLAY_ORDER_HINT = "play_order_hint",//是否播放订单提示音
            KEY_CUTTER = "key_cutter";//是否自动切纸
    private SharedPreferences defSharedPreferences;

    /**
     * Dialog ids passed to showAlertDialog and switched on in the two click handlers.
     */
    final int DIALOG_SELECT_TARGET = 1;
    final int DIALOG_AUTO_CONN = 2;
    final int DIALOG_PLAY_ORDER = 3;
    final int DIALOG_CUTTER = 4;

    public enum PrintTarget {
        Bluetooth, WIFI;
        public static PrintTarget parse(String target) {
            // Null maps to Bluetooth; any other string must match a constant name exactly, or
            // valueOf throws IllegalArgumentException.
            return target == null ? Bluetooth : valueOf(target);
        }

        public static PrintTarget readPref(SharedPreferences pref) {
            // A missing key reads as "Bluetooth".
            return PrintTarget.parse(pref.getString(SettingsActivity.KEY_PRINT_TARGET, PrintTarget.Bluetooth.toString()));
        }
    }

    private MyDataSave dataSave;


    public static PrintTarget getPrintTarget(Context context) {
        return PrintTarget.readPref(PreferenceManager.getDefaultSharedPreferences(context));
    }


    public static boolean isCloudPrintImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CLOUD_PRINT_IMAGE, false);
    }

    /**
     * 蓝牙打印机是否切纸
     */
    public static boolean isCutter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CUTTER, false);
    }

    /**
     * 自动走纸行数
     */
    public static int getCutterLine(Context context) {
        // Stored as a string, so it is parsed here: the default "0" gives 0, and a non-numeric
        // value throws NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CUTTER_LINE, "0"));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSave = new MyDataSave(context);


        defSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        initFragment();

        tipSelectTarget();
    }

    private void initFragment() {
        settingsPreferenceFragment = new SettingsPreferenceFragment();
        // replace swaps in a fresh fragment, so calling this again rebuilds the screen from the
        // preferences just committed.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, settingsPreferenceFragment)
                .commit();
    }

    private void tipSelectTarget() {


        // Shows only while the first-visit flag is still set; onDestroy clears it.
        if (dataSave.getNewSettingsTips()) {// 如果是新安装的第一次进来

            showAlertDialog(DIALOG_SELECT_TARGET, R.drawable.ic_alert, "提示", "您使用的打印机是?",
                    new int[]{R.string.print_bluetooth, R.string.print_wifi_or_gprs});
        }
    }

    private void tipAutoConn() {
        showAlertDialog(DIALOG_AUTO_CONN, R.drawable.ic_alert, "提示", "您是否希望蓝牙打印机自动连接?",
                new int[]{R.string.auto_conn, R.string.auto_conn_no});
    }

    private void tipPlayOrder() {
        // These dialogs use text labels, with null in place of the resource-id array used by the
        // earlier ones.
        showAlertDialog(DIALOG_PLAY_ORDER, R.drawable.ic_alert, "是否播放订单提示音?", "如果您是配有蓝牙音箱功能且使用蓝牙音箱播放音乐，建议选择关闭订单提示音，如果开启会出现重复播报订单提示音的现象!", null, new String[]{"提示", "不提示"});
    }

    private void tipCutter() {
        showAlertDialog(DIALOG_CUTTER, R.drawable.ic_alert, "是否自动切纸?", "如果您的打印机带切纸功能（BT58-GS系列），可以开启自动切纸或自动走纸，如不带切纸功能，可设定增加自动走纸行数，以避免撕纸不全的情况。", null, new String[]{"自动切纸", "取消"});
    }


    @Override
    public void dialogPositiveClick(int dialogId) {
        switch (dialogId) {
            case DIALOG_SELECT_TARGET:
                // The positive button is the Bluetooth choice; the fragment reloads, and then the
                // Bluetooth-only auto-connect question follows.
                defSharedPreferences.edit().putString(KEY_PRINT_TARGET, PrintTarget.Bluetooth.toString()).commit();
                initFragment();

                tipAutoConn();
                break;

            case DIALOG_AUTO_CONN:
                defSharedPreferences.edit().putBoolean(KEY_BLUETOOTH_AUTO_CONNECT, true).commit();

                tipPlayOrder();

                break;

            case DIALOG_PLAY_ORDER:
                defSharedPreferences.edit().putBoolean(KEY_PLAY_ORDER_HINT, true).commit();

                tipCutter();
                break;

            case DIALOG_CUTTER:

                defSharedPreferences.edit().putBoolean(KEY_CUTTER, true).commit();

                saveCutter(true);
                break;
        }
    }

    @Override
    public void dialogNeutralClick(int dialogId) {
        switch (dialogId) {
            case DIALOG_SELECT_TARGET:
                // WIFI ends the chain, so the auto-connect, sound and cutter questions are
                // skipped.
                defSharedPreferences.edit().putString(KEY_PRINT_TARGET, PrintTarget.WIFI.toString()).commit();
                initFragment();

                break;

            case DIALOG_AUTO_CONN:

                defSharedPreferences.edit().putBoolean(KEY_BLUETOOTH_AUTO_CONNECT, false).commit();

                tipPlayOrder();

                break;

            case DIALOG_PLAY_ORDER:
                defSharedPreferences.edit().putBoolean(KEY_PLAY_ORDER_HINT, false).commit();

                tipCutter();

                break;

            case DIALOG_CUTTER:

                defSharedPreferences.edit().putBoolean(KEY_CUTTER, false).commit();

                saveCutter(false);
                break;

        }
    }

    private void saveCutter(boolean isOpen) {
        // The cutter config comes from the fragment; if it is null the KEY_CUTTER value is still
        // committed, but no switch is saved and the fragment is not rebuilt.
        SystemConfigVo systemConfigVo = settingsPreferenceFragment.getCutterConfig();

        if (systemConfigVo != null) {

            settingsPreferenceFragment.saveSwitch(isOpen, systemConfigVo.getAttrValue1());

            initFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on any exit, so a chain left unfinished is not offered again.
        dataSave.saveNewSettingsTips(false);
    }
}
