/*
 * Holds one day's turnover for Order.busStatList: the date as yyyy-MM-dd and the fee as a string.
 */
package com.PelbeVan.print.bean.order;

/**
 * 某天的营业额
 */
public class BusinStaticVo {

    /** yyyy-MM-dd */
    private String date;
    /** 营业额 */
    private String fee;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
