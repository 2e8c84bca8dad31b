package com.pingan.common.location;

import android.content.Context;

import com.pingan.log.Logger;
import com.pingan.libs.okhttp.listener.UploadPicListener;
import com.pingan.util.CommonUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class QiniuUploader {
    private static volatile UploadManager uploadManager = null;
    /** Keys already uploaded again after a 406; a second 406 for one of them is a failure. */
    private static final Set<String> retriedKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * One shared UploadManager, built on first use: 60 s connect timeout, 90 s response timeout,
     * up to 6 retries.
     */
    public static UploadManager getUploadManager() {
        if (null == uploadManager) {
            synchronized (UploadManager.class) {
                if (null == uploadManager) {
                    Configuration.Builder builder = new Configuration.Builder()
                            .connectTimeout(60)
                            .retryMax(6)
                            .responseTimeout(90);
                    // 给定 JVM 属性 tspa.qiniu.uphost 时，上传到该主机
                    String upHost = System.getProperty("tspa.qiniu.uphost");
                    if (upHost != null) {
                        builder.zone(new FixedZone(new String[]{upHost}));
                    }
                    uploadManager = new UploadManager(builder.build());
                }
            }
        }
        return uploadManager;
    }


    public static void uploadPic(final Context context, final String baseUrl, final String uploadToken, final String folder, final File file, final UploadPicListener listener) {
        final String saveKey = "img/agency/coupon/" + folder + "/" + file.getName();
        getUploadManager().put(file, saveKey, uploadToken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.statusCode != 406) {
                    retriedKeys.remove(key);
                }
                Logger.debug("TAG_Http", "图片上传地址：" + baseUrl + "/" + key);
                if (info.isOK()) {
                    listener.onComplete(baseUrl + "/" + key);
                } else {
                    // Every non-OK result is reported here, including the 614 and 406 cases that
                    // the switch below turns into success or one retry.
                    CommonUtils.reportError(context, "key:" + key + "|code:" + info.statusCode + "|error:" + info.error + "|response:" + response, "QiNiuManager->upload");
                    switch (info.statusCode) {
                        // 614 is passed to the listener as success, with the same URL an OK upload
                        // would give.
                        case 614:
                            //按上传成功处理
                            listener.onComplete(baseUrl + "/" + key);
                            break;
                        // The first 406 for a key removes that URL from both image caches and starts
                        // the whole upload again with the same arguments. A second 406 for the same
                        // key is reported as a failure.
                        case 406:
                            if (retriedKeys.add(key)) {
                                //清除图片缓存后重新上传
                                ImageLoaderUtils.removeFromCache(baseUrl + "/" + key);
                                QiniuUploader.uploadPic(context, baseUrl, uploadToken, folder, file, listener);
                                break;
                            }
                            retriedKeys.remove(key);
                        default:
                            Logger.error("TAG_Http", "code:" + info.statusCode + "|error:" + info.error);
                            listener.onFail(info.statusCode, info.error);
                    }
                }
            }
        }, new UploadOptions(null, null, true, null, null));
    }
}
