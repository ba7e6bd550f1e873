/*
 * Holds one authCode string, with a getter and setter.
 */
package com.PelbeVan.print.bean;

/**
 * 获取的验证码
 */
public class AuthCodeBean {

    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
