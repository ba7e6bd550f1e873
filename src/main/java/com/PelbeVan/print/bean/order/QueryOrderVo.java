/*
 * Holds the query parameters for looking up orders: an order id string and the user's id under the
 * name userInfoId.
 */
package com.PelbeVan.print.bean.order;

/**
 * 订单查询条件
 */
public class QueryOrderVo {

    private String orderId;
    private int userInfoId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }
}
