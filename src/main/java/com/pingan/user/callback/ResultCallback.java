/*
 * Declares a two-method listener that is handed a parsed ResponseResult, one method for a normal
 * result and one for an error.
 */
package com.pingan.user.callback;

import com.pingan.common.base.biz.ResponseResult;

public interface ResultCallback {
    void onResult(ResponseResult result);
    void onError(ResponseResult result);
}
