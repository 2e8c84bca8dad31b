/*
 * Fetches the merchant profile with an asynchronous GET request whose path carries the session
 * token, then reports the outcome to the caller's listener. The JSON reply is parsed into a
 * ResponseResult. On code 200, its "data" member is mapped by Gson into an AgencyDto. Any other
 * code passes the server's code and info to onFail. getInfo returns before any listener method
 * runs.
 */
package com.pingan.user.account;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.pingan.user.dto.AgencyDto;
import com.pingan.user.session.SessionManager;

public class AgencyBiz extends BaseBiz {

    /**
     * 功能／目的／描述：获取商户介绍信息
     */
    public void getInfo(final OnLoadListener<AgencyDto> listener) {
        // SessionManager supplies the token and reloads it from preferences when its in-memory
        // copy is empty. The URL has the shape WEBROOTURL + "/" + token + "/agency/info/fetch".
        String url = HttpUrlConstant.WEBROOTURL + "/" +
                SessionManager.getInstance().getToken() +
                "/agency/info/fetch";
        // 地址中含 token，日志中隐去
        Logger.log("TAG_Http", "商户信息请求参数：" + HttpUrlConstant.WEBROOTURL + "/***/agency/info/fetch");
        mGetRequestBuilder.setUrl(url).enqueue(new ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.log("TAG_Http", "获取商户：" + response);
                ResponseResult result = parseResponseResult(response);
                if (result.getCode() == ErrorCode.CODE_200) {
                    // Only the "data" member is mapped. AgencyDto fields absent from it keep their
                    // empty or zero defaults.
                    AgencyDto agencyDto = mGson.fromJson(result.getJsonObject().get("data"), AgencyDto.class);
                    listener.onSuccess(agencyDto);
                } else {
                    listener.onFail(result.getCode(), result.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.log("TAG_Http", "获取商户：" + throwable.getMessage());
                // A failed request reports code 0 with a fixed message, which keeps it distinct
                // from codes returned by the server.
                listener.onFail(0, "加载失败");
            }
        });
    }
}
