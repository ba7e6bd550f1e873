/*
 * Maps one printer terminal record to and from JSON with Gson. It covers identity, the owning user
 * and store, the template id, the device name and id, business, bind and online statuses, device
 * type and hardware fields. The annotated fields use @SerializedName values equal to their field
 * names, which matches Gson's default, so unannotated fields such as deviceName map to keys of the
 * same name. All numeric fields are boxed, so a key missing from the JSON leaves them null.
 * getLineStatus is the one getter that substitutes a value for null.
 */
package com.PelbeVan.print.bean;

import com.google.gson.annotations.SerializedName;

public class TerminalVo {

    /**
     * The annotation fixes the JSON key as "id" even if the Java field is renamed.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("userInfoId")
    private Integer userInfoId;

    @SerializedName("storeId")
    private Integer storeId;

    @SerializedName("printTemplateId")
    private String printTemplateId;

    /**
     * No annotation, so Gson uses the field name as the key, and renaming this field changes the
     * JSON key.
     */
    private String deviceName;

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * 工作状态
     */
    @SerializedName("businessStatus")
    private Integer businessStatus;

    /**
     * 绑定状态
     */
    @SerializedName("bindStatus")
    private Integer bindStatus;

    /**
     * 在线状态
     */
    @SerializedName("lineStatus")
    private Integer lineStatus;

    /**
     * Unannotated string field mapped by its own name; its contents are not parsed here.
     */
    private String terminalIds;

    //设备类型 1.wifi、3.gprs、5.wifi+gprs、7.wifi+gprs+蓝牙
    public static final int DEVICE_TYPE_WIFI = 1;
    /**
     * deviceType is an Integer that may be null, so compare it against these codes with a null
     * check or equals rather than plain unboxing.
     */
    public static final int DEVICE_TYPE_GPRS = 3;
    public static final int DEVICE_TYPE_GPRS_WIFI = 5;
    public static final int DEVICE_TYPE_BT_GPRS_WIFI = 7;

    private Integer deviceType;


    private Integer terminalType;
    private Integer deviceMasterId; //固件主板
    private Integer volumeValue;

    public Integer getId() {
        return id;
    }

    /**
     * A call with an int literal picks this overload; setId(Integer) below is the one that accepts
     * null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Integer getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(Integer userInfoId) {
        this.userInfoId = userInfoId;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public String getPrintTemplateId() {
        return printTemplateId;
    }

    public void setPrintTemplateId(String printTemplateId) {
        this.printTemplateId = printTemplateId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(Integer businessStatus) {
        this.businessStatus = businessStatus;
    }

    public Integer getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(Integer bindStatus) {
        this.bindStatus = bindStatus;
    }

    /**
     * Writes 0 back into the field when it is null, so the getter changes state: before the first
     * call toString shows lineStatus=null, and afterwards it shows lineStatus=0, which also
     * changes later Gson output.
     */
    public Integer getLineStatus() {
        if (lineStatus != null)
            return lineStatus;
        else
            return lineStatus = 0;
    }

    public void setLineStatus(Integer lineStatus) {
        this.lineStatus = lineStatus;
    }


    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }


    public String getTerminalIds() {
        return terminalIds;
    }

    public void setTerminalIds(String terminalIds) {
        this.terminalIds = terminalIds;
    }

    public Integer getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(Integer terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Boxed overload of setId; the only way to clear id back to null.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDeviceMasterId() {
        return deviceMasterId;
    }

    public void setDeviceMasterId(Integer deviceMasterId) {
        this.deviceMasterId = deviceMasterId;
    }

    public Integer getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(Integer volumeValue) {
        this.volumeValue = volumeValue;
    }

    /**
     * Reads lineStatus directly rather than through getLineStatus, so it prints null until that
     * getter has been called.
     */
    @Override
    public String toString() {
        return "TerminalVo{" +
                "id=" + id +
                ", userInfoId=" + userInfoId +
                ", storeId=" + storeId +
                ", printTemplateId='" + printTemplateId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", businessStatus=" + businessStatus +
                ", bindStatus=" + bindStatus +
                ", lineStatus=" + lineStatus +
                ", terminalIds='" + terminalIds + '\'' +
                ", deviceType=" + deviceType +
                ", terminalType=" + terminalType +
                ", deviceMasterId=" + deviceMasterId +
                ", volumeValue=" + volumeValue +
                '}';
    }
}
