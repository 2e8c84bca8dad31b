/*
 * Sends the login and logout requests for the current user. login posts the phone number and
 * verification code as a JSON body and, on code 200, hands the reply's "data" string to the
 * LoginCallback. logout issues a GET whose path holds the session token. Both parse replies with
 * parseResponseResult from BaseBiz and report failures the same way: the server's code and info,
 * or code 0 with the exception message when the request itself fails.
 */
package com.pingan.user.account;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.pingan.user.callback.LoginCallback;
import com.pingan.user.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBiz extends BaseBiz {

    /**
     * 功能／目的／描述：登录
     */
    public void login(String phone, String verifyCode, final LoginCallback callback) {
        try {
            JSONObject object = new JSONObject();
            // "phoneNumber" and "validCode" are the field names the login endpoint reads from the
            // body.
            object.put("phoneNumber", phone);
            object.put("validCode", verifyCode);

            // 验证码不写入日志
            Logger.log("TAG_Http", "登录请求参数：" + phone);
            mPostRequestBuilder
                    .setUrl(HttpUrlConstant.USER_LOGIN_URL)
                    .enqueueJson(object.toString(), new ResultCallback<String>(okJsonParser) {
                        @Override
                        public void onResponse(int statusCode, String response) {
                            // 响应中含 token，不写入日志
                            Logger.log("TAG_Http", "登录成功");
                            // This line is logged for every reply before its code is checked, so
                            // the branch below decides the real outcome.
                            ResponseResult result = parseResponseResult(response);
                            if (result.getCode() == ErrorCode.CODE_200) {
                                // "data" is read as a plain string. LoginPresenter treats it as
                                // the session token and stores it.
                                callback.onSuccess(result.getJsonObject().get("data").getAsString());
                            } else {
                                Logger.log("TAG_Http", "登录失败：" + result.getCode() +", " + result.getInfo());
                                callback.onFail(result.getCode(), result.getInfo());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.log("TAG_Http", "登录失败："+ throwable.getMessage());
                            // Code 0 marks a failed request. LoginPresenter replaces this message
                            // with its own connection-error text.
                            callback.onFail(0, throwable.getMessage());
                        }
                    });
        } catch (JSONException e) {
            // If building the body throws, no request is sent and the callback is never called.
            e.printStackTrace();
        }
    }

    /**
     * 功能／目的／描述：登出
     */
    public void logout(final OnLoadListener<Long> listener) {
        // The token is read at call time, so logout uses whatever token is current, loaded from
        // preferences if memory holds none.
        String url = HttpUrlConstant.WEBROOTURL + "/" +
                SessionManager.getInstance().getToken() + "/logout";
        // 地址中含 token，日志中隐去
        Logger.log("TAG_Http", "登出地址：" + HttpUrlConstant.WEBROOTURL + "/***/logout");

        mGetRequestBuilder.setUrl(url).enqueue(new ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.log("TAG_Http", "登出：" + response);
                ResponseResult result = parseResponseResult(response);
                if (result.getCode() == ErrorCode.CODE_200) {
                    // The listener gets the numeric code itself as its payload. The reply body is
                    // not passed on.
                    listener.onSuccess(result.getCode());
                } else {
                    listener.onFail(result.getCode(), result.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.log("TAG_Http", "登出："+ throwable.getMessage());
                listener.onFail(0, throwable.getMessage());
            }
        });
    }
}
