/*
 * Holds one parsed server reply: the numeric code, its message text and the full JSON object it
 * came from, as a plain mutable bean that checks no value.
 */
package com.pingan.common.base.biz;

import com.google.gson.JsonObject;

/**
 * 服务器返回的标准结果：code、message（或 desc）以及整个 JSON 对象
 */
public class ResponseResult {

    private long code;
    private String info;
    private JsonObject jsonObject;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
