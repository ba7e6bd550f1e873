/*
 * Holds a user's print settings, where two flags are inverted: autoPrinting 0 means automatic
 * order taking is on, and status 0 means the paper is cut.
 */
package com.PelbeVan.print.bean.order;

/**
 * 系统配置: 自动接单开关, 切刀开关和走纸行数
 */
public class SystemConfigVo {

    private int userInfoId;
    /** 自动接单, 0 为开 */
    private int autoPrinting;
    /** 切刀, 0 为切纸 */
    private int status;
    /** 不切纸时走纸行数 */
    private String attrValue1;

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public int getAutoPrinting() {
        return autoPrinting;
    }

    public void setAutoPrinting(int autoPrinting) {
        this.autoPrinting = autoPrinting;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAttrValue1() {
        return attrValue1;
    }

    /**
     * The line count is a string such as "3", so a caller must parse it before feeding paper.
     */
    public void setAttrValue1(String attrValue1) {
        this.attrValue1 = attrValue1;
    }
}
