/*
 * Holds one product line of a receipt: server product id (-1 while unsaved), name, unit price,
 * quantity, amount, and a pin flag with its time. Every field carries @Expose, so it is written
 * inside SmallTicket's Gson JSON, and it is also Serializable. Price, quantity and amount are
 * strings, so any arithmetic on them needs parsing first.
 */
package com.PelbeVan.print.bean;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 小票商品
 */
public class SmallTicketItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 本地_id */
    @Expose
    private int id;
    /**
     * The owner id is exported too, so it travels inside each item of the ticket JSON.
     */
    @Expose
    private int userID;
    /** 服务器id, -1为未保存 */
    @Expose
    private int productId;
    @Expose
    private String productName;
    /** 单价 "0.00" */
    @Expose
    private String productPrice;
    /** 数量 */
    @Expose
    private String edit3;
    /** 金额 */
    @Expose
    private String edit4;
    /** 1为置顶 */
    @Expose
    private int top;
    /** 置顶时间 */
    @Expose
    private String date;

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

    public int getProductId() {
        return productId;
    }

    /**
     * Pass -1 for a product not yet saved on the server; no check here enforces or tests that
     * value.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getEdit3() {
        return edit3;
    }

    public void setEdit3(String edit3) {
        // Quantity as text, for example "2"; nothing checks that it is numeric or agrees with
        // edit4.
        this.edit3 = edit3;
    }

    public String getEdit4() {
        return edit4;
    }

    public void setEdit4(String edit4) {
        this.edit4 = edit4;
    }

    public int getTop() {
        return top;
    }

    /**
     * Only the value 1 marks the item as pinned; the pin time is kept separately in date.
     */
    public void setTop(int top) {
        this.top = top;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
