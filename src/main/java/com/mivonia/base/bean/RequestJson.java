package com.mivonia.base.bean;

/**
 * 请求数据, 以Gson序列化后作为 data 提交
 */
public class RequestJson {
    //参数(JSON)
    private String parameter;

    public RequestJson() {
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
