/*
 * Builds POST requests against the shared OkHttpHelper client, with either a form-encoded body
 * built from params or a caller-supplied JSON string. Setters store url, params, headers and tag
 * and return the builder for chaining. enqueue and execute send the params as a form, while
 * enqueueJson ignores params and posts the JSON text. Headers, when present, replace the request's
 * header set through the inherited addHeaders.
 */
package com.pingan.libs.okhttp.request;

import android.text.TextUtils;

import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

public class PostRequestBuilder<T> extends RequestBuilder<T> {

    /**
     * Content-Type：表示具体请求中的媒体类型信息
     * MediaType：请求的类型
     * JSON: "application/json; charset=utf-8"
     * stream: "application/octet-stream"
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Extra request headers; null or empty means none are added.
     */
    private Map<String, String> headers;

    public PostRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PostRequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostRequestBuilder addParam(String key, String value) {
        if (params == null) {
            // IdentityHashMap compares keys by reference. The same name passed as two distinct
            // String objects gives two entries and so a repeated form field, while the same
            // literal passed twice is interned and overwrites.
            params = new IdentityHashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public PostRequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostRequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            // This uses the same reference-keyed map as params, so distinct String objects
            // carrying one name become repeated headers.
            headers = new IdentityHashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public PostRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public Call enqueue(Callback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // With no params the form body is empty, but the request is still sent as a POST.
        addFormParams(formBuilder, params);
        addHeaders(requestBuilder, headers);
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();

        if (callback instanceof ResultCallback) {
            ((ResultCallback) callback).onStart();
        }

        Call call = OkHttpHelper.getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    public Call enqueueJson(String json, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        // The body is sent with content type application/json; charset=utf-8, so the string is
        // encoded as UTF-8.
        RequestBody formBody = RequestBody.create(JSON_MEDIA_TYPE, json);

        addHeaders(requestBuilder, headers);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        // As in enqueue, onStart fires on the caller's thread before the call is queued.
        if (callback instanceof ResultCallback) {
            ((ResultCallback) callback).onStart();
        }

        Call call = OkHttpHelper.getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public Response execute() throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        addFormParams(formBuilder, params);
        addHeaders(requestBuilder, headers);
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();
        // This is a synchronous form POST, and no onStart hook runs here.
        return OkHttpHelper.getClient().newCall(request).execute();
    }


}
