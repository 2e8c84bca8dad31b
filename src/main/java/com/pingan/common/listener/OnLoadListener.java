/*
 * Reports a load outcome: onSuccess with data, or onFail with a code and a message.
 */
package com.pingan.common.listener;

/**
 * 加载结果回调：成功时带数据，失败时带错误码和提示
 */
public interface OnLoadListener<T> {
    void onSuccess(T data);
    void onFail(long errorCode, String info);
}
