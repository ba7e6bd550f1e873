/*
 * Holds one stored row that is either a receipt template or a print record: local id, owner, name,
 * the SmallTicket JSON in dataJson, the server id, a date and remarks. The ticket travels only as
 * that JSON string and must be parsed back into SmallTicket before use. The class is Serializable,
 * so the whole row can be passed as one object.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 保存的小票模板 / 小票打印记录
 */
public class SmallTicketDB implements Serializable {

    /**
     * Kept at 1, so serialized rows stay readable after compatible field changes, with added
     * fields taking default values.
     */
    private static final long serialVersionUID = 1L;

    /** 本地_id */
    private int id;
    private int userId;
    private String name;
    /** SmallTicket的JSON */
    private String dataJson;
    /** 服务器id */
    private int dataId;
    private String date;
    private String remarks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
