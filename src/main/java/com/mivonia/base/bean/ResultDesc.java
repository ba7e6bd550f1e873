/*
 * Keeps data in one of two places: a JsonElement in data, or any other object in the transient
 * object field. setData clears both before storing. getData checks object first, then returns null
 * for missing or JSON null data, then unwraps a JSON string primitive to a Java String.
 */
package com.mivonia.base.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * 服务器返回结果
 * Gson 按 {success, code, desc, data, encode, sessionid, total, totalPage, rows} 填充。
 * 服务器的 data 以 JsonElement 保存: toString() 得到 JSON 文本, gson.toJson() 得到同样的 JSON。
 * setData 传入的 JSON 字符串(对象或数组)也转成 JsonElement, 其它对象(异常、列表、Version、普通字符串)原样保存。
 */
public class ResultDesc {
    private boolean success;
    private String code;
    private String desc;
    private JsonElement data;
    private String encode;
    private String sessionid;
    private int total;
    private int totalPage;
    private String rows;
    private String resultJson;
    //不是JSON的数据
    private transient Object object;

    public ResultDesc() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @return JSON数据(JsonElement), JSON中的字符串值返回String, 或者 setData 设置的对象
     */
    public Object getData() {
        if (object != null) {
            return object;
        }
        // A missing data field and an explicit JSON null both come back as null.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // Only a JSON string value is unwrapped; numbers, booleans, objects and arrays are
        // returned as the JsonElement itself.
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data;
    }

    public void setData(Object data) {
        // Clearing both first keeps at most one of data and object set, so getData never returns a
        // stale value.
        this.data = null;
        this.object = null;
        if (data instanceof JsonElement) {
            this.data = (JsonElement) data;
        } else if (data instanceof String) {
            JsonElement json = parseJson((String) data);
            if (json != null) {
                this.data = json;
            } else {
                // Text that is not an object or array is kept as a string primitive. For example,
                // setData("ok") followed by getData() returns "ok".
                this.data = new JsonPrimitive((String) data);
            }
        } else {
            // A null argument also ends up here, leaving both fields null.
            this.object = data;
        }
    }

    /**
     * 字符串是JSON对象或数组时返回解析结果, 否则返回null
     */
    private static JsonElement parseJson(String text) {
        try {
            JsonElement json = JsonParser.parseString(text);
            // Bare numbers and strings parse fine but are rejected here. For example, "123"
            // returns null, so setData keeps it as the string "123".
            if (json.isJsonObject() || json.isJsonArray()) {
                return json;
            }
        } catch (JsonParseException e) {
            //不是JSON
        }
        return null;
    }

    public String getEncode() {
        return encode;
    }

    public String getSessionid() {
        return sessionid;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }
}
