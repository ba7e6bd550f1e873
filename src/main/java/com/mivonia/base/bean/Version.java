/*
 * Sent to the server carrying the app type, customer and version code. The latest version name,
 * update text, APK and web URLs and the mandatory flag come back from the server and are read
 * through getters only.
 */
package com.mivonia.base.bean;

/**
 * 版本信息, 检查更新时发给服务器, 服务器返回最新版本
 */
public class Version {
    //APP标识
    private String appType;
    //客户
    private String customer;
    //版本号
    private int versionCode;
    //版本名称
    private String versionName;
    //更新内容
    private String updateContent;
    //APK下载地址
    private String url;
    //网页地址
    private String appURL;
    //是否强制更新
    private boolean mandatory;

    public Version() {
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The only field with both a setter and a getter, so it carries the outgoing code and can be
     * read back.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUrl() {
        return url;
    }

    public String getAppURL() {
        return appURL;
    }

    /**
     * No setter; this flag only comes from the server's reply.
     */
    public boolean isMandatory() {
        return mandatory;
    }
}
