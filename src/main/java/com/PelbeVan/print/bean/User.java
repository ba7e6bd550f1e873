/*
 * Holds the logged-in user together with the fields that login, registration and password change
 * send: phone, nickname, password and new password, verification code, country and registration
 * type. loginTime is the login moment in milliseconds, used with a 12-hour limit to decide when to
 * log in again. woid holds brand-printer authorization codes in one space-separated string, and
 * authToken is the token for file uploads.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    /** 登录时间(毫秒), 12小时后需重新登录 */
    private long loginTime;
    /** 品牌打印机授权码, 多个以空格分隔 */
    private String woid;
    private String mobilePhone;
    private String nickName;
    private String password;
    private String newPassword;
    private String verificationCode;
    private String country;
    /** 注册方式, 0为手机号注册 */
    private int regType;
    /** 上传文件时的token */
    private String authToken;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getLoginTime() {
        return loginTime;
    }

    /**
     * In milliseconds; the 12-hour limit is 12 × 3600 × 1000 = 43,200,000 ms after this value.
     */
    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getWoid() {
        return woid;
    }

    /**
     * Several codes share one string separated by spaces, so "A B" holds two codes and must be
     * split on the space to get each.
     */
    public void setWoid(String woid) {
        this.woid = woid;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRegType() {
        return regType;
    }

    public void setRegType(int regType) {
        // Only 0 is documented, meaning registration by mobile phone.
        this.regType = regType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
