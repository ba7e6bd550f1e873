/*
 * Carries the local file path for an upload or download; that path is its only field.
 */
package com.mivonia.base.bean;

/**
 * 文件上传/下载的参数
 */
public class FileOperation {
    //本地文件路径
    private String localFilePath;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
