/*
 * Carries one print job: the user id, the target device id, the master board id, a volume value, a
 * data type flag and a list of string payloads. escToData turns a built EscCommand into one such
 * string by flattening its byte vector into a primitive array and passing the whole array to
 * DataConversion.toHexString, so command bytes can sit in the String list held by datas.
 */
package com.PelbeVan.print.bean;

import com.PelbeVan.print.util.DataConversion;
import com.gprinter.command.EscCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class AppPrintBean {

    /**
     * Values for dataType; setDataType does not check that it receives one of them.
     */
    public static final int DATA_TYPE_TEXT = 0;
    public static final int DATA_TYPE_IMAGE = 1;
    public static final int DATA_TYPE_SMALL_TICKET = 2;

    private int userInfoId;
    /**
     * Starts empty so addData works without setDatas; setDatas stores the caller's list itself, so
     * later addData calls append to that list.
     */
    private List<String> datas = new ArrayList<>();
    private String deviceId;
    /**
     * Boxed, so it is null until set, and toString then prints "null".
     */
    private Integer deviceMasterId;

    private int dataType;
    private Integer volumeValue;

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void addData(String data) {
        this.datas.add(data);
    }

    public Integer getDeviceMasterId() {
        return deviceMasterId;
    }

    public void setDeviceMasterId(Integer deviceMasterId) {
        this.deviceMasterId = deviceMasterId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public Integer getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(Integer volumeValue) {
        this.volumeValue = volumeValue;
    }

    @Override
    public String toString() {
        return "AppPrintBean{" +
                "userInfoId=" + userInfoId +
                ", datas=" + datas +
                ", deviceId='" + deviceId + '\'' +
                ", deviceMasterId=" + deviceMasterId +
                ", dataType=" + dataType +
                ", volumeValue=" + volumeValue +
                '}';
    }

    public static String escToData(EscCommand esc) {
        Vector<Byte> command = esc.getCommand();
        // Copies the Vector into a sized Byte array and unboxes it; ArrayUtils.toPrimitive fails
        // on a null element, and for a 3-byte command the length passed on is 3.
        byte[] bytes = ArrayUtils.toPrimitive(command.toArray(new Byte[command.size()]));
        return DataConversion.toHexString(bytes, bytes.length);
    }
}
