/*
 * Lazily creates one shared OkHttp client with 30-second timeouts and a per-host request limit,
 * and exposes it to the request builders, the download helper and tag cancellation. getClient
 * reads the volatile field without locking and enters createClient only while it is still null.
 * Because the GET and POST builders send through this client, cancel(tag) reaches requests started
 * from either of them.
 */
package com.pingan.libs.okhttp;

import com.pingan.libs.okhttp.body.BodyWrapper;
import com.pingan.libs.okhttp.listener.DownloadListener;
import com.pingan.libs.okhttp.request.FormRequestBuilder;
import com.pingan.libs.okhttp.request.GetRequestBuilder;
import com.pingan.libs.okhttp.request.PostRequestBuilder;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

public class OkHttpHelper {

    //一个应用程序只创建一个OkhttpClient实例
    private static volatile OkHttpClient client = null;

    //创建OkhttpClient实例
    private static OkHttpClient createClient() {
        // The second null check under the lock lets a thread that lost the race reuse the client
        // instead of building another.
        synchronized (OkHttpHelper.class) {
            if (client == null) {
                OkHttpClient created = new OkHttpClient();
                //设置网络参数
                created.setConnectTimeout(30, TimeUnit.SECONDS);
                // Three 30-second settings are applied once, before the client is published.
                created.setReadTimeout(30, TimeUnit.SECONDS);
                created.setWriteTimeout(30, TimeUnit.SECONDS);
                // getDispatcher() can return null, so the extra setting is applied only when it does not.
                if (created.getDispatcher() != null) {
                    created.getDispatcher().setMaxRequestsPerHost(30);
                }
                // Published only after configuration, so lock-free readers never see a
                // half-configured client.
                client = created;
            }
        }
        return client;
    }

    //获取一个okhttpClient实例
    public static OkHttpClient getClient() {
        if (client == null) {
            return createClient();
        } else {
            return client;
        }
    }

    /**
     * 获取一个GetRequestBuilder。
     */
    public static GetRequestBuilder newGetRequestBuilder() {
        return new GetRequestBuilder<>();
    }

    /**
     * 获取一个PostRequestBuilder。
     */
    public static PostRequestBuilder newPostRequestBuilder() {
        return new PostRequestBuilder<>();
    }

    public static FormRequestBuilder newFormRequestBuilder() {
        return new FormRequestBuilder();
    }

    /**
     * 文件下载
     *
     * @param url      下载连接
     * @param listener 下载监听
     */
    public static Call download(String url, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // The listener goes both to BodyWrapper, which supplies the client used here, and to
        // enqueue as the call's callback.
        Call call = BodyWrapper.addProgressResponseListener(getClient(), listener).newCall(request);
        call.enqueue(listener);
        return call;
    }

    /**
     * 取消所有以tag作为标记的请求
     */
    public static void cancel(Object tag) {
        // Matches the tag that the builders attach through setTag.
        getClient().cancel(tag);
    }

}
