/*
 * Requests the settlement total with a GET whose path carries the session token. The listener
 * receives the response's data field as a string, or a failure code and message otherwise.
 */
package com.pingan.order.request;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.user.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementTotalBiz extends BaseBiz{


    public void getTotal(final OnLoadListener<String> listener){
        // With token abc the URL is WEBROOTURL/abc/account/total/fetch, built the same way as the
        // income request.
        String url = HttpUrlConstant.WEBROOTURL +
                "/" + SessionManager.getInstance().getToken() +
                "/account/total/fetch";

        Logger.info("TAG_Http", "结算总额请求地址："+url);

        mGetRequestBuilder.setUrl(url).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http", "获取总额："+response);

                ResponseResult responseResult = parseResponseResult(response);

                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    // This second parse with org.json only logs the data value; a JSONException
                    // here is printed and does not stop the success callback below.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Logger.info("TAG_Http","待结算金额："+jsonObject.getString("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The data element is passed through toString rather than mapped to a DTO, so
                    // the listener receives whatever text that element produces.
                    listener.onSuccess(responseResult.getJsonObject().get("data").toString());
                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取总额："+throwable.getMessage());
                listener.onFail(0, "加载失败");
            }
        });
    }
}
