/*
 * Holds one row of the order list: ids, status, daily serial number, platform, store, customer
 * name and address, creation time and total. Unlike OrderDetailVo it carries no phone, fees or
 * products. Its orderStatus uses 10, 20 and 40 instead of the detail's 3, 5, 7 and 9, so a status
 * from one cannot be compared with the other without mapping.
 */
package com.PelbeVan.print.bean.order;

/**
 * 订单列表中的一项
 */
public class OrderListVo {

    private String orderId;
    /** 订单编码, 用于获取打印数据 */
    private String oCode;
    /** 10 / 20 / 40 */
    private int orderStatus;
    /** 当日流水号 */
    private String serialNo;
    /** 1 美团, 2 饿了么, 3 饿百 */
    private int platformType;
    private String storeName;
    private String userName;
    private String userAddress;
    /**
     * Creation time kept as the string received; no format is enforced here.
     */
    private String orderCreateTime;
    private String totalFee;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getoCode() {
        return oCode;
    }

    public void setoCode(String oCode) {
        this.oCode = oCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Only 10, 20 and 40 are documented; nothing here rejects other values.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
