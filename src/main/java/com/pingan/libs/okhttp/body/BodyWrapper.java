/*
 * Wraps OkHttp responses so that reading their bodies reports progress.
 * addProgressResponseListener clones the client and adds a network interceptor that replaces each
 * response body with a ProgressResponseBody. That body builds its source lazily, counts bytes as
 * the caller reads them, and passes a Progress to the DownloadListener on every read.
 */
package com.pingan.libs.okhttp.body;

import com.pingan.libs.okhttp.entity.Progress;
import com.pingan.libs.okhttp.listener.DownloadListener;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 给响应体加上读取进度
 */
public class BodyWrapper {

    /**
     * 返回一个共用原设置的新客户端，它的响应体在读取时把进度报给 listener
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final DownloadListener listener) {
        // The clone keeps the original client's settings, and the interceptor added next stays off
        // the original client.
        OkHttpClient progressClient = client.clone();
        progressClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        });
        return progressClient;
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final DownloadListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            // The source is built once and cached, so the running byte count survives repeated
            // source() calls.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long totalRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // End of stream returns -1, which must not be added. A 100-byte body read
                        // as 60 and then 40 bytes reports 60/100, then 100/100, then 100/100
                        // finished.
                        totalRead += read != -1 ? read : 0;
                        // contentLength() is -1 when the server gave no length. This call runs on
                        // the reading thread, so onProgress has to move any UI work elsewhere
                        // itself.
                        listener.onProgress(new Progress(totalRead, contentLength(), read == -1));
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
