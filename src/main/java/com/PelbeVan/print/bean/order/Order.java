/*
 * Holds the business statistics for a user: today's turnover and order count as strings, and a
 * list of per-day turnover entries. The list is stored exactly as received and may be null.
 */
package com.PelbeVan.print.bean.order;

import java.util.List;

/**
 * 营业统计
 */
public class Order {

    /** 今日营业额 */
    private String todaySumMoney;
    /** 今日订单数 */
    private String todaySumOrder;
    /** 近期每天的营业额 */
    private List<BusinStaticVo> busStatList;

    public String getTodaySumMoney() {
        return todaySumMoney;
    }

    public void setTodaySumMoney(String todaySumMoney) {
        this.todaySumMoney = todaySumMoney;
    }

    public String getTodaySumOrder() {
        return todaySumOrder;
    }

    public void setTodaySumOrder(String todaySumOrder) {
        this.todaySumOrder = todaySumOrder;
    }

    public List<BusinStaticVo> getBusStatList() {
        return busStatList;
    }

    /**
     * Stored by reference; each entry pairs one yyyy-MM-dd date with that day's fee string.
     */
    public void setBusStatList(List<BusinStaticVo> busStatList) {
        this.busStatList = busStatList;
    }
}
