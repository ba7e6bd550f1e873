package com.PelbeVan.print.wifiprint;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * WIFI管理: the current network, and joining a network by name and password.
 */
public class WifiAdmin {
    /** createWifiInfo types: no password, WEP, WPA/WPA2-PSK. */
    private static final int TYPE_NO_PASSWORD = 1;
    private static final int TYPE_WEP = 2;

    private WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开WIFI
     */
    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 当前连接的WIFI名称, as WifiManager gives it (in double quotes when it is UTF-8 text).
     */
    public String getSSID() {
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * 创建WIFI配置
     * @param type 1 no password, 2 WEP, 3 WPA/WPA2-PSK
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_NO_PASSWORD) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * 添加网络并连接, leaving the other networks disabled.
     */
    public boolean addNetwork(WifiConfiguration config) {
        int netId = wifiManager.addNetwork(config);
        return wifiManager.enableNetwork(netId, true);
    }
}
