/*
 * Data holder for a text message with its addressee, content and date. Each is a plain string left
 * null until set; the date is kept as text and not parsed.
 */
package com.PelbeVan.print.bean;

/**
 * 收到的短信
 */
public class MySMS {

    /** 发信人 */
    private String addressee;
    private String content;
    private String date;

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
