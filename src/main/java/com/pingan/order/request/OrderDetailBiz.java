/*
 * Fetches a single order by GET on the bill URL extended with the order id, passing the token as a
 * query parameter. The listener receives either an OrderDto mapped from the data field or the
 * server's failure code and info.
 */
package com.pingan.order.request;

import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.order.dto.OrderDto;

public class OrderDetailBiz extends BaseBiz{

    public void fetchOrderDetail(long orderId,String token,final OnLoadListener<OrderDto> listener){

        // The id is joined with a slash, so order 42 yields ORDER_BILL_URL/42, on the same base
        // that fetchBillList queries as a list.
        String url = HttpUrlConstant.ORDER_BILL_URL+"/"+orderId;

        Logger.info("TAG_Http", "订单详情请求地址："+url);

        mGetRequestBuilder.setUrl(url).addParam("token", token).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http", "获取订单详情："+response);

                ResponseResult responseResult = parseResponseResult(response);

                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    OrderDto orderDto = mGson.fromJson(responseResult.getJsonObject().get("data"), OrderDto.class);
                    listener.onSuccess(orderDto);

                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取订单详情："+throwable.getMessage());
                // Code 0 marks a transport failure rather than a server reply.
                listener.onFail(0, "加载订单详情失败");
            }
        });
    }
}
