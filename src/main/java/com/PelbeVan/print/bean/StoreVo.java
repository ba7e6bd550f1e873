/*
 * Holds one store bound to a delivery platform for a user: store id, platform id, bind status,
 * bind time and an auth token. Getters and setters store values as given, with no checks or
 * conversion.
 */
package com.PelbeVan.print.bean;

/**
 * 外卖平台绑定的门店
 */
public class StoreVo {

    private int userId;
    /** 门店id */
    private String storeId;
    private int platformId;
    private int bindStatus;
    private String bindTime;
    private String authToken;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getStoreId() {
        return storeId;
    }

    /**
     * storeId is a string, unlike the int userId and platformId, so it is compared as text.
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        // Kept as received; this bean neither refreshes the token nor checks whether it is still
        // valid.
        this.authToken = authToken;
    }
}
