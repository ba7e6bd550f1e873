/*
 * A server entry from config.xml: name, URL, and an optional Standby with backup addresses. The
 * standby can be set but has no getter.
 */
package com.mivonia.base.bean;

/**
 * config.xml 中的服务器
 */
public class Server {
    private String name;
    private String url;
    //备用地址
    private Standby standby;

    public Server() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStandby(Standby standby) {
        this.standby = standby;
    }
}
