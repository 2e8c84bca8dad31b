/*
 * Sends three GET requests about bills over the request builder inherited from BaseBiz, and each
 * one delivers its outcome asynchronously to an OnLoadListener. Every response first goes through
 * parseResponseResult. A code of 200 leads to Gson mapping, any other code passes the server's
 * code and info to onFail, and a transport error reports code 0. The two paged calls map the
 * entire body into PageData with a TypeToken, while the amount call maps only the data field. Only
 * the last two methods wrap the mapping in a try block.
 */
package com.pingan.order.request;

import com.google.gson.reflect.TypeToken;
import com.pingan.log.Logger;
import com.pingan.common.base.biz.BaseBiz;
import com.pingan.common.base.biz.ResponseResult;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.config.HttpUrlConstant;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.order.dto.BillAmountDto;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.dto.PageData;
import com.pingan.order.dto.PaymentTermDto;

import java.util.HashMap;

public class BillListBiz extends BaseBiz{

    /**
     * 查询账单列表（订单列表）
     */
    public void fetchBillList(HashMap<String,String> params,final OnLoadListener<PageData<OrderDto>> listener){

        // params must not be null, since its toString runs before the request is built.
        Logger.info("TAG_Http","订单列表请求参数："+params.toString());
        Logger.info("TAG_Http", "订单列表请求地址："+HttpUrlConstant.ORDER_BILL_URL);

        // The caller's map becomes the query parameters unchanged; unlike the other two methods,
        // no token is added here, so params carries only what the caller supplies.
        mGetRequestBuilder.setUrl(HttpUrlConstant.ORDER_BILL_URL).setParams(params).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                Logger.info("TAG_Http", "获取订单列表："+response);

                ResponseResult responseResult = parseResponseResult(response);
                // On 200 the whole body is mapped, not just "data", so PageData must match the
                // top-level JSON. The TypeToken keeps the OrderDto element type that erasure would
                // drop.
                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    //解析成泛型对象
                    PageData<OrderDto> pageData = mGson.fromJson(response, new TypeToken<PageData<OrderDto>>() {}.getType());
                    listener.onSuccess(pageData);
                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取订单列表："+throwable.getMessage());
                listener.onFail(0,"获取订单记录失败");
            }
        });
    }

    /**
     * 账单金额概览
     */
    public void fetchBillAmount(String token,final OnLoadListener<BillAmountDto> listener){

        mGetRequestBuilder.setUrl(HttpUrlConstant.ORDER_BILL_AMOUNT_URL).addParam("token",token).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                ResponseResult responseResult = parseResponseResult(response);
                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    // The try also covers listener.onSuccess, so an exception thrown inside the
                    // caller's success handler is reported back to the same listener as a parse
                    // error.
                    try {
                        BillAmountDto billAmountDto = mGson.fromJson(responseResult.getJsonObject().get("data"),BillAmountDto.class);
                        listener.onSuccess(billAmountDto);
                    }catch (Exception e){
                        listener.onFail(ErrorCode.ERROR_TYPE_PARSE_DATA_ERROR,"数据解析异常");
                        e.printStackTrace();
                    }
                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取账单金额失败："+throwable.getMessage());
                // A network failure reports code 0 with a fixed message; the throwable's text is
                // only logged.
                listener.onFail(0,"加载失败");
            }
        });
    }

    /**
     * 获取账单列表
     */
    public void fetchPaymentTerms(String token,String pageNo,String pageSize,final OnLoadListener<PageData<PaymentTermDto>> listener){

        // pageNo and pageSize arrive as strings and are sent verbatim, so any paging arithmetic,
        // such as moving from page 1 to page 2, is left to the caller.
        mGetRequestBuilder.setUrl(HttpUrlConstant.ORDER_BILL_OVERVIEW_URL).addParam("token",token).addParam("pageNo",pageNo).addParam("pageSize",pageSize).enqueue(new com.pingan.libs.okhttp.callback.ResultCallback<String>(okJsonParser) {
            @Override
            public void onResponse(int statusCode, String response) {
                ResponseResult responseResult = parseResponseResult(response);
                if (responseResult.getCode() == ErrorCode.CODE_200) {
                    try {
                        // As in fetchBillList, the whole body is mapped, so the page fields must
                        // sit at the top level of the response JSON.
                        PageData<PaymentTermDto> pageData = mGson.fromJson(response, new TypeToken<PageData<PaymentTermDto>>() {}.getType());
                        listener.onSuccess(pageData);
                    } catch (Exception e) {
                        listener.onFail(ErrorCode.ERROR_TYPE_PARSE_DATA_ERROR, "数据解析异常");
                        e.printStackTrace();
                    }
                } else {
                    listener.onFail(responseResult.getCode(), responseResult.getInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.info("TAG_Http", "获取账单失败："+throwable.getMessage());
                listener.onFail(0,"加载失败");
            }
        });
    }

}
