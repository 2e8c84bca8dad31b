/*
 * Loads one coupon's details by GET, with the id appended to the coupon URL and the token sent as
 * a query parameter. The listener receives either a CouponDto from the response's data field or a
 * failure.
 */
package com.pingan.order.request;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.order.dto.CouponDto;

/**
 * 优惠券详情
 */
public class CouponDetailBiz extends BaseBiz{

    public void fetchCoupon(String token,String couponId,final OnLoadListener<CouponDto> listener){

        // couponId is appended directly and no separator is added here, so GET_COUPON_URL must
        // already end where the id begins.
        String url = HttpUrlConstant.GET_COUPON_URL+couponId;

        Logger.info("TAG_Http", "优惠券请求地址："+url);

        mGetRequestBuilder.setUrl(url).addParam("token", token).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http", "获取优惠券详情："+response);

                ResponseResult responseResult = parseResponseResult(response);

                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    CouponDto couponDto = mGson.fromJson(responseResult.getJsonObject().get("data"), CouponDto.class);
                    listener.onSuccess(couponDto);

                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }

            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取优惠券详情："+throwable.getMessage());
                // A transport error reports code 0; the throwable's message is only logged.
                listener.onFail(0, "加载优惠券详情失败");
            }
        });
    }
}
