/*
 * Holds one bookkeeping entry for a user: income and expenditure amounts, a generated id and a
 * date string. CalendarFragment reads it both as one day's row and as the totals over a range
 * returned by RunningAccountDao.sum.
 */
package com.PelbeVan.print.bean;

/**
 * 日历钱包记账
 */
public class RunningAccount {

    private int id;
    private int userID;
    /** 收入 */
    private double income;
    /** 支出 */
    private double expenditure;
    private String date;

    public RunningAccount() {
    }

    /**
     * Leaves id at 0 and date at null; both must be set separately if they are needed.
     */
    public RunningAccount(int userID, double income, double expenditure) {
        this.userID = userID;
        this.income = income;
        this.expenditure = expenditure;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpenditure() {
        return expenditure;
    }

    public void setExpenditure(double expenditure) {
        this.expenditure = expenditure;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
