/*
 * Data holder for a submit result: an int jobId and a size, both zero until set.
 */
package com.PelbeVan.print.bean;

/**
 * 云打印提交的结果: 打印任务id和数据大小
 */
public class PrintImageBean {

    private int jobId;
    /** 字节数 */
    private int size;

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
