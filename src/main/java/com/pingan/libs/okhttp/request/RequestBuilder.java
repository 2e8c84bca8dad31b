/*
 * Holds the url, params and tag shared by the GET and POST builders. Helpers copy headers into a
 * request, params into a form body, and params onto a url as a query string.
 */
package com.pingan.libs.okhttp.request;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

public abstract class RequestBuilder<T> {

    protected Object tag;
    protected String url;
    protected Map<String, String> params;

    abstract Call enqueue(Callback callback);
    abstract Response execute() throws IOException;

    /**
     * 添加头信息
     */
    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder headersbuilder = new Headers.Builder();
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (String key : headers.keySet()) {
            headersbuilder.add(key, headers.get(key));
        }
        // builder.headers replaces any headers already on the request builder rather than adding
        // to them.
        builder.headers(headersbuilder.build());
    }

    /**
     * 添加FormBuilder参数
     */
    protected void addFormParams(FormEncodingBuilder formBuilder, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        for (String key : params.keySet()) {
            formBuilder.add(key, params.get(key));
        }
    }

    //组装url
    protected String buildUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url + "?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }
}
