/*
 * Plain mutable pair of a code and a display value; the no-argument constructor leaves both null
 * until the setters run.
 */
package com.mivonia.view.scan;

/**
 * 选择模式下 ScanFormView 的内容：显示 value，取值返回 code
 */
public class ScanFormItemEntity {
    private String code;
    private String value;

    public ScanFormItemEntity() {
    }

    public ScanFormItemEntity(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
