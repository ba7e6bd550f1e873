/*
 * Serializable record of a received message: title, content, description, receive time, read flag,
 * receiver, type, remarks and raw extra data. msgType is stored as a plain int, and the nested
 * MessageType enum gives names to the codes 0 to 3. Nothing in this class converts between the int
 * and the enum.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 推送消息(本地 tab_message)
 */
public class MyMessage implements Serializable {

    /**
     * Fixed version id, so serialized messages stay readable while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息类型, type 即推送中的 msgType 和 tab_message.msgType
     */
    public enum MessageType {
        /**
         * Constant names are used as they stand. Codes follow declaration order, so ordinal()
         * equals getType() for every constant.
         */
        通知(0), 新订单(1), 订单取消(2), 用户反馈(3);

        private final int type;

        MessageType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private String _id;
    private String title;
    private String content;
    private String description;
    private String receiveTime;
    /** 0 未读 */
    private int read;
    /** 接收用户id, "0" 为所有用户 */
    private String receiveID;
    /**
     * Holds a MessageType.getType() value; a number outside 0 to 3 has no matching constant.
     */
    private int msgType;
    private String remarks;
    /** 推送附带的JSON */
    private String data;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getReceiveID() {
        return receiveID;
    }

    public void setReceiveID(String receiveID) {
        this.receiveID = receiveID;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
