/*
 * Fetches a Qiniu upload token with a GET request and passes the reply's data object to the
 * listener. The body is read twice: parseResponseResult supplies the code and info, and only on
 * code 200 is it parsed again with org.json to pull out data.
 */
package com.pingan.libs.okhttp.biz;

import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.pingan.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取七牛token
 */
public class QiniuTokenBiz extends BaseBiz {
    public void getToken(final OnLoadListener<JSONObject> listener){
        Logger.log("TAG_Http","七牛token请求地址："+ HttpUrlConstant.QINIU_TOKEN_URL);
        mGetRequestBuilder
                .setUrl(HttpUrlConstant.QINIU_TOKEN_URL)
                .enqueue(new ResultCallback<String>(okJsonParser) {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        ResponseResult result = QiniuTokenBiz.this.parseResponseResult(response);
                        if (result.getCode() == ErrorCode.CODE_200) {
                            try {
                                // Throws JSONException when data is missing or not an object,
                                // which is reported as a parse-error failure instead of a success.
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                Logger.log("TAG_Http","获取七牛domain成功："+data);
                                listener.onSuccess(data);
                            } catch (JSONException e) {
                                listener.onFail(ErrorCode.ERROR_TYPE_PARSE_DATA_ERROR, e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            Logger.log("TAG_Http","获取七牛token失败："+result.getInfo());
                            // Non-200 replies forward the server's code and info unchanged.
                            listener.onFail(result.getCode(), result.getInfo());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.log("TAG_Http","获取七牛token失败："+error.getMessage());
                        // Transport errors use code 0 and pass the exception message through.
                        listener.onFail(0,error.getMessage());
                    }
                });
    }
}
