/*
 * Asks the server to send a verification code to a phone number with a GET request whose path
 * embeds the number, shaped like WEBROOTURL + "/vercode/" + phone + "/send". A 200 code in the
 * parsed reply is forwarded as the listener's success payload. Any other code goes to onFail with
 * the server's info, and a failed request goes to onFail with code 0 and the exception message.
 */
package com.pingan.user.account;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.callback.ResultCallback;

public class VerifyCodeBiz extends BaseBiz {

    /**
     * 功能／目的／描述：获取验证码
     */
    public void sendVerifyCode(String phone, final OnLoadListener<Long> listener) {
        // The number is placed in the path as given, with no encoding.
        String url = HttpUrlConstant.WEBROOTURL + "/vercode/" + phone + "/send";
        Logger.log("TAG_Http", "验证码获取地址：" + url);
        mGetRequestBuilder.setUrl(url).enqueue(new ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.log("TAG_Http", "获取验证码：" + response);
                ResponseResult result = parseResponseResult(response);
                if (result.getCode() == ErrorCode.CODE_200) {
                    listener.onSuccess(result.getCode());
                } else {
                    listener.onFail(result.getCode(), result.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.log("TAG_Http", "获取验证码："+ throwable.getMessage());
                listener.onFail(0, throwable.getMessage());
            }
        });
    }
}
