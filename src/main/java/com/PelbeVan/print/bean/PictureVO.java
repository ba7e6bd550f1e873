/*
 * Data holder describing one uploaded image: its userId and userName, an int typeId, the
 * imagePath, an auditStatus and a separate status int. Numeric fields default to zero, so a new
 * instance starts with auditStatus 0 until set otherwise.
 */
package com.PelbeVan.print.bean;

/**
 * 上传图片的信息
 */
public class PictureVO {

    private int userId;
    private String userName;
    private int typeId;
    private String imagePath;
    /** 审核状态, 0:待审核 */
    private int auditStatus;
    private int status;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
