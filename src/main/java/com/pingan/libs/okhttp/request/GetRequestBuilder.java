/*
 * Builds and sends GET requests through the shared OkHttpHelper client, either asynchronously with
 * a callback or synchronously. Setters fill the inherited url, params and tag fields and return
 * the builder for chaining. enqueue and execute then append the params to the url as a query
 * string, attach the tag and issue the call.
 */
package com.pingan.libs.okhttp.request;

import android.text.TextUtils;

import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetRequestBuilder<T> extends RequestBuilder<T> {

    public GetRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GetRequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public GetRequestBuilder addParam(String key, String value) {
        if (params == null) {
            // Created on first use, so addParam still works after setParams(null).
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public GetRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public Call enqueue(Callback callback) {
        // An empty or null url fails fast, before any request is built.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        //参数拼接
        if (params != null && params.size() > 0) {
            url = buildUrl(url, params);
        }

        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        Request request = requestBuilder.build();
        // onStart runs on the calling thread before the call is queued, so it precedes the
        // response callbacks.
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
        //参数拼接
        if (params != null && params.size() > 0) {
            url = buildUrl(url, params);
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        Request request = requestBuilder.build();
        // Unlike enqueue, this runs no onStart hook and blocks the calling thread until the
        // response arrives.
        return OkHttpHelper.getClient().newCall(request).execute();
    }

}
