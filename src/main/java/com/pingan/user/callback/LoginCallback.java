/*
 * Receives the result of UserBiz.login: the reply's data string on success, or an error code and
 * message on failure.
 */
package com.pingan.user.callback;

public interface LoginCallback {
    void onSuccess(String data);
    void onFail(long errorCode, String info);
}
