/*
 * Bridges OkHttp's Callback to two main-thread methods. The response is parsed on the thread
 * OkHttp delivers it on, and then either the parsed value with its status code or any failure is
 * posted to the main looper.
 */
package com.pingan.libs.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.pingan.libs.okhttp.parser.StringResponseParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 用解析器解析响应体，并在主线程回调结果（回调里会更新界面）。
 */
public abstract class ResultCallback<T> implements Callback {

    /**
     * A single handler on the main looper, shared by all instances.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private StringResponseParser<T> parser;

    public ResultCallback(StringResponseParser<T> parser) {
        this.parser = parser;
    }

    /**
     * 请求入队前调用
     */
    public void onStart() {
    }

    /**
     * Receives any status code the parser accepted, not only 2xx, so callers must check statusCode
     * themselves.
     */
    public abstract void onResponse(int statusCode, T response);

    public abstract void onError(Throwable error);

    @Override
    public void onFailure(Request request, final IOException e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(final Response response) {
        try {
            final T result = parser.parse(response);
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response.code(), result);
                }
            });
        } catch (final Exception e) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
        }
    }
}
