/*
 * Backup addresses for a server, kept in the order added; duplicates are allowed.
 */
package com.mivonia.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器的备用地址
 */
public class Standby {
    private List<String> addresses = new ArrayList<>();

    public Standby() {
    }

    public void addAddress(String address) {
        addresses.add(address);
    }
}
