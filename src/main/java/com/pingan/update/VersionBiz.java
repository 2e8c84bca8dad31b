/*
 * Fetches the latest app release info with a GET through the base class's request builder. A
 * response with status 200 is parsed into NewAppInfo with Gson and passed to onSuccess. Any other
 * status, or a transport error, reaches the listener as onFail with a fixed message.
 */
package com.pingan.update;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.libs.okhttp.callback.ResultCallback;
import com.pingan.update.dto.NewAppInfo;

public class VersionBiz extends BaseBiz {

    /**
     * 从服务器中获取最新的APP信息
     *
     * @param listener 回调监听器
     */
    public void getAppInfo(final OnLoadListener<NewAppInfo> listener) {
        // 可用 JVM 属性 tspa.updateroot（协议加主机）指向其他更新服务器
        final String url = System.getProperty("tspa.updateroot", "https://203.0.113.10") + "/agency/v1/checkversion?appId=YOUR_APP_ID&&secretKey=YOUR_SECRET_KEY";
        mGetRequestBuilder.setUrl(url).enqueue(new ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http","获取更新信息："+response);
                // Only exactly 200 is parsed. Any other status, including other 2xx codes, is
                // reported as CODE_500 whatever the real code was.
                if(statusCode == ErrorCode.CODE_200){
                    // Gson returns null for an empty body; UpdateChecker treats a null info as no
                    // update.
                    NewAppInfo appInfo = mGson.fromJson(response, NewAppInfo.class);
                    listener.onSuccess(appInfo);
                }else{
                    listener.onFail(ErrorCode.CODE_500, "获取更新信息失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.info("TAG_Http", "获取更新信息："+e.getMessage());
                // The exception's own message is only logged; the listener gets the generic text.
                listener.onFail(ErrorCode.CODE_ERROR, "获取更新信息失败");
            }
        });
    }
}
