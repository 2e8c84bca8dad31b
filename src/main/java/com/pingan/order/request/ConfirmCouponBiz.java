/*
 * Redeems a single coupon by POSTing a JSON body to a coupon-specific verify endpoint, then
 * reports the server's ConfirmCouponResponse, or a failure, to the listener.
 */
package com.pingan.order.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.order.entity.ConfirmCouponReq;
import com.pingan.order.entity.ConfirmCouponResponse;

/**
 * 核销某一张票券
 */
public class ConfirmCouponBiz extends BaseBiz{

    /**
     * 核销某一张代金券
     */
    public void confirmCoupon(String couponId,ConfirmCouponReq confirmCouponReq,final OnLoadListener<ConfirmCouponResponse> listener){

        // A separate Gson is built so that only fields marked @Expose are written, and null fields
        // appear as explicit JSON nulls instead of being omitted; the shared mGson is used only to
        // read the reply.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();
        String jsonStr = gson.toJson(confirmCouponReq);
        Logger.info("TAG_Http","确认消费请求参数："+jsonStr);

        // couponId is joined into the path without encoding; for id 77 the URL is
        // WEBROOTURL/v2/coupons/77/verify.
        String url = HttpUrlConstant.WEBROOTURL+"/v2/coupons/"+couponId+"/verify";

        Logger.debug("confirm url:" + url);

        mPostRequestBuilder.setUrl(url).enqueueJson(jsonStr,new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http", "确认消费成功："+response);

                ResponseResult responseResult = parseResponseResult(response);
                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    ConfirmCouponResponse couponResponse =  mGson.fromJson(responseResult.getJsonObject().get("data"),ConfirmCouponResponse.class);
                    listener.onSuccess(couponResponse);

                } else {
                    Logger.info("TAG_Http", "确认消费失败："+responseResult.getCode()+", "+responseResult.getInfo());
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "确认消费失败："+throwable.getMessage());
                // Unlike the sibling requests, the failure message includes the throwable's text,
                // so the caller can show why the call failed.
                listener.onFail(0, "消费失败:"+throwable.getMessage());
            }
        });
    }
}
