/*
 * Holds one order's detail: ids, daily serial number, platform, status, store, customer, times,
 * remark, fees, pre-order data and product lines. Its JSON field names match those
 * JPushExtraOrderVo reads, so the same detail JSON can be parsed there to print a cancel receipt.
 * Amounts and times are strings as received, and only platformType, orderStatus, isPre and
 * productNum are ints.
 */
package com.PelbeVan.print.bean.order;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailVo {

    private String orderId;
    /** 订单编码, 用于获取打印数据 */
    private String oCode;
    /** 当日流水号 */
    private String serialNo;
    /** 1 美团, 2 饿了么, 3 饿百 */
    private int platformType;
    /** 3、7 已确认, 5 已取消, 9 已完成 */
    private int orderStatus;
    private String storeName;
    private String userName;
    private String userPhone;
    private String userAddress;
    private String orderCreateTime;
    private String remark;
    /** 配送费 */
    private String sendFee;
    /** 餐盒费 */
    private String packageFee;
    /**
     * The total as a string, printed after 合计: ￥ on the cancel receipt when it is present.
     */
    private String totalFee;
    /** 1 为预订单 */
    private int isPre;
    /** 预订送达时间 */
    private String preTime;
    private List<ProductListBean> productList;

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

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * 3 and 7 both mean confirmed, so a confirmed test must accept both; the order list uses a
     * different code set (10, 20, 40).
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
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

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSendFee() {
        return sendFee;
    }

    public void setSendFee(String sendFee) {
        this.sendFee = sendFee;
    }

    public String getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(String packageFee) {
        this.packageFee = packageFee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public int getIsPre() {
        return isPre;
    }

    /**
     * Only the value 1 marks a pre-order; any other value is treated as an ordinary order.
     */
    public void setIsPre(int isPre) {
        this.isPre = isPre;
    }

    public String getPreTime() {
        return preTime;
    }

    public void setPreTime(String preTime) {
        this.preTime = preTime;
    }

    public List<ProductListBean> getProductList() {
        return productList;
    }

    /**
     * Stored by reference and may be null; JPushExtraOrderVo checks for both null and empty before
     * printing products.
     */
    public void setProductList(List<ProductListBean> productList) {
        this.productList = productList;
    }

    /**
     * 订单中的商品
     */
    public static class ProductListBean {

        /**
         * One product line; the cancel receipt prints the name, then x plus productNum, then
         * productPrice, in three columns.
         */
        private String productName;
        /**
         * An int count, printed as x3 for 3.
         */
        private int productNum;
        /** 小计 */
        private String productPrice;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getProductNum() {
            return productNum;
        }

        public void setProductNum(int productNum) {
            this.productNum = productNum;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(String productPrice) {
            this.productPrice = productPrice;
        }
    }
}
