/*
 * Data holder pairing a mac string with a model string; both are null until set.
 */
package com.PelbeVan.print.bean;

/**
 * 连接的蓝牙打印机
 */
public class Devices {

    private String mac;
    private String model;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
