/*
 * Fetches the merchant's income statistics with a GET request whose path carries the current
 * session token. The listener receives either an AccountDto built from the response's data field
 * or a failure code and message. The request builder, parser, Gson instance and
 * parseResponseResult all come from BaseBiz, and results arrive only through the callback.
 */
package com.pingan.order.request;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.order.dto.AccountDto;
import com.pingan.user.session.SessionManager;

public class AccountStatsBiz extends BaseBiz{

    /**
     * 查询商家总收入
     */
    public void getCount(final OnLoadListener<AccountDto> listener){

        // The token sits in the path rather than in a query parameter; with token abc the URL is
        // WEBROOTURL/abc/account/detail/fetch.
        String url = HttpUrlConstant.WEBROOTURL +
                "/" + SessionManager.getInstance().getToken() +
                "/account/detail/fetch";

        Logger.info("TAG_Http", "收入统计请求地址："+url);

        mGetRequestBuilder.setUrl(url).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http", "获取收入统计："+response);

                ResponseResult responseResult = parseResponseResult(response);

                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    AccountDto accountDto = mGson.fromJson(responseResult.getJsonObject().get("data"), AccountDto.class);
                    listener.onSuccess(accountDto);
                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取收入统计："+throwable.getMessage());
                // A transport failure reports code 0 with a fixed message; the throwable's text is
                // only logged.
                listener.onFail(0, "加载失败");
            }
        });
    }
}
