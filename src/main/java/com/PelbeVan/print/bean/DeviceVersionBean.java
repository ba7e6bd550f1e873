/*
 * Holds one version string, with a getter and setter.
 */
package com.PelbeVan.print.bean;

/**
 * 云打印机固件版本
 */
public class DeviceVersionBean {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
