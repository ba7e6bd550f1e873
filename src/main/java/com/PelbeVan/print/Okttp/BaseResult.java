/*
 * Generic envelope that Gson fills from each server reply; callers check success before reading
 * data, and show message when it is false.
 */
package com.PelbeVan.print.Okttp;

/**
 * 服务器统一返回格式 {success, message, statusCode, data}
 */
public class BaseResult<T> {

    public boolean success;
    public String message;
    public int statusCode;
    public T data;

    @Override
    public String toString() {
        return "BaseResult{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}
