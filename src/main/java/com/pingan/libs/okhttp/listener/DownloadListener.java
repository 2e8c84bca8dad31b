/*
 * An OkHttp callback that streams a successful response body into the file dir/fileName. It
 * reports success, failure and progress through abstract methods that always run on the main
 * looper. A non-2xx status, a network failure and a write error all end in the same
 * onFailure(Exception). Progress arrives only when this object is also given to BodyWrapper, whose
 * wrapped body calls onProgress on every read.
 */
package com.pingan.libs.okhttp.listener;

import android.os.Handler;
import android.os.Looper;

import com.pingan.libs.okhttp.entity.Progress;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载回调：把响应体写入 dir/fileName，结果和进度都在主线程回调。
 */
public abstract class DownloadListener implements Callback {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private String dir;
    private String fileName;

    public DownloadListener(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);

    /**
     * 读取响应体时调用（下载线程），转到主线程
     */
    public void onProgress(final Progress progress) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }

    @Override
    public void onFailure(Request request, IOException e) {
        postFailure(e);
    }

    @Override
    public void onResponse(Response response) {
        // isSuccessful covers codes 200 to 299; any other code fails before the file is opened.
        if (!response.isSuccessful()) {
            postFailure(new IOException("下载失败，状态码：" + response.code()));
            return;
        }
        // FileOutputStream replaces any existing file with the same name.
        final File file = new File(dir, fileName);
        byte[] buffer = new byte[8192];
        int len;
        // Both streams close when the block ends, before success or failure is posted.
        try (InputStream in = response.body().byteStream();
             FileOutputStream out = new FileOutputStream(file)) {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            postFailure(e);
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(file);
            }
        });
    }

    private void postFailure(final Exception e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
