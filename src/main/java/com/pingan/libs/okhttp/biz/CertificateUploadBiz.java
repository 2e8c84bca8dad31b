/*
 * Posts a certificate re-upload request as a JSON body holding the token, the image URL and the
 * order-id list, and turns the server reply into one call on the caller's listener. The reply is
 * parsed by the inherited parseResponseResult. Code 200 counts as success; any other code, or a
 * transport error, is reported through onFail.
 */
package com.pingan.libs.okhttp.biz;

import com.google.gson.JsonObject;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.pingan.log.Logger;

import java.util.List;

public class CertificateUploadBiz extends BaseBiz {

    /**
     * 凭证续传
     */
    public void uploadCertificate(final String token, List<Long> orderIds, final String imgUrl, final OnLoadListener<Long> listener) {
        try {
            JsonObject model = new JsonObject();
            model.addProperty("token", token);
            model.addProperty("imgUrl", imgUrl);
            // orderIds is serialized by the shared Gson instance into a JSON array, and a null
            // list becomes JSON null.
            model.add("orderIds", mGson.toJsonTree(orderIds));

            Logger.log("TAG_Http","凭证续传请求参数："+model.toString());
            Logger.print("confirm url:" + HttpUrlConstant.ADD_IMG_URL);

            mPostRequestBuilder
                    .setUrl(HttpUrlConstant.ADD_IMG_URL)
                    .enqueueJson(model.toString(), new ResultCallback<String>(okJsonParser) {
                        @Override
                        public void onResponse(int statusCode, String response) {
                            Logger.log("TAG_Http","凭证续传成功："+response);
                            ResponseResult result = CertificateUploadBiz.this.parseResponseResult(response);
                            if (result.getCode() == ErrorCode.CODE_200) {
                                listener.onSuccess(result.getCode());
                            } else {
                                Logger.log("TAG_Http","凭证续传失败："+result.getCode() + ", " + result.getInfo());
                                // Code 900 gets a fixed message saying the order has already been
                                // reviewed and no more certificates can be uploaded, in place of
                                // the server's info.
                                if (result.getCode() == ErrorCode.CODE_900) {
                                    listener.onFail(result.getCode(), "订单已审核，无法继续上传凭证");
                                } else {
                                    listener.onFail(result.getCode(), result.getInfo());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            Logger.log("TAG_Http","凭证续传失败："+error.getMessage());
                            // Transport failures carry code 0 and a fixed upload-failed message.
                            listener.onFail(0, "凭证上传失败");
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are only printed, and the
            // listener is not called in that case.
            e.printStackTrace();
        }
    }
}
