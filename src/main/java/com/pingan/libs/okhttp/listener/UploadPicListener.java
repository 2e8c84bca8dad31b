/*
 * Reports an upload outcome: the image URL, or an int code with a message.
 */
package com.pingan.libs.okhttp.listener;

/**
 * 图片上传结果
 */
public interface UploadPicListener {
    void onComplete(String url);
    void onFail(int responseCode, String msg);
}
