/*
 * Holds one print template linked to a terminal: style and use codes, the copy count, a custom
 * header, tail and images, and the owning user, store and device ids plus a status and template
 * id. It is a plain holder with getters and setters. Only id and storeId are boxed, so they alone
 * can be null, and storeId has both an int and an Integer setter.
 */
package com.PelbeVan.print.bean;

/**
 * 终端关联的模板 优惠券模板
 */
public class TerminalPrintTemplateGroupsVo {

    /**
     * Boxed, so it reads as null until set, while the int fields default to 0.
     */
    private Integer id;

    /**
     * 模板打印类型
     */
    private int styleCode;
    /**
     * 模板使用id
     */
    private int usedCode;

    /**
     * 模板打印张数
     */
    private int printCount;

    /**
     * 自定义模板头
     */
    private String customHeader;

    /**
     * 自定义模板尾
     */
    private String customTail;

    /**
     * 自定义模板图片
     */
    private String customImg;
    /**
     * 打印图片
     */
    private String printCustomImg;

    /**
     * 用户编号
     */
    private int userInfoId;

    /**
     * 商铺编号
     */
    private Integer storeId;

    /**
     * 打印机编号
     */
    private String deviceId;

    /**
     * 模板状态
     */
    private int status;
    /**
    * 模板编号
    * */
    private String templateId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getStyleCode() {
        return styleCode;
    }

    public void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    public int getUsedCode() {
        return usedCode;
    }

    public void setUsedCode(int usedCode) {
        this.usedCode = usedCode;
    }

    /**
     * Accepts any int, zero and negatives included; nothing here checks the range.
     */
    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public String getCustomHeader() {
        return customHeader;
    }

    public void setCustomHeader(String customHeader) {
        this.customHeader = customHeader;
    }

    public String getCustomTail() {
        return customTail;
    }

    public void setCustomTail(String customTail) {
        this.customTail = customTail;
    }

    public String getCustomImg() {
        return customImg;
    }

    public void setCustomImg(String customImg) {
        this.customImg = customImg;
    }

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    /**
     * Unboxes the Integer field, so storeId must be set to a non-null value before this is called,
     * or a NullPointerException is thrown.
     */
    public int getStoreId() {
        return storeId;
    }

    /**
     * A call with an int argument picks this overload; setStoreId(null) resolves to the Integer
     * overload below.
     */
    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPrintCustomImg() {
        return printCustomImg;
    }

    public void setPrintCustomImg(String printCustomImg) {
        this.printCustomImg = printCustomImg;
    }

    /**
     * Boxed overload; the only way to store null, which getStoreId cannot then return.
     */
    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    /**
     * Prints every field except templateId, with strings in single quotes.
     */
    @Override
    public String toString() {
        return "TerminalPrintTemplateGroupsVo{" +
                "id=" + id +
                ", styleCode=" + styleCode +
                ", usedCode=" + usedCode +
                ", printCount=" + printCount +
                ", customHeader='" + customHeader + '\'' +
                ", customTail='" + customTail + '\'' +
                ", customImg='" + customImg + '\'' +
                ", printCustomImg='" + printCustomImg + '\'' +
                ", userInfoId=" + userInfoId +
                ", storeId=" + storeId +
                ", deviceId='" + deviceId + '\'' +
                ", status=" + status +
                '}';
    }
}
