/*
 * Shared error codes and one helper. The ERROR_TYPE values classify local request failures. The
 * long CODE values are server result codes. tokenTimeOut maps a server code to a boolean and opens
 * the login screen on 203.
 */
package com.pingan.common.config;

import android.content.Context;

import com.pingan.common.location.ActivityNavigator;

public class ErrorCode {

    public static final int ERROR_TYPE_UNKNOWN = 0;
    public static final int ERROR_TYPE_IO_ERROR = -1;
    public static final int ERROR_TYPE_BUSINESS_LOGIC_ERROR = -2;
    public static final int ERROR_TYPE_PARSE_DATA_ERROR = -3;
    public static final int ERROR_TYPE_CANCELED = -4;

    public static final long CODE_200 = 200;
    public static final long CODE_203 = 203;
    public static final long CODE_500 = 500;
    public static final long CODE_900 = 900;

    public static final long CODE_ERROR = -1;

    public static boolean tokenTimeOut(Context context, int code) {
        boolean tokenTimeOut;

        // The int code is widened to long for the comparison. This returns true only for 200; code
        // 203 opens the login screen and returns false, and every other code returns false.
        if (code == ErrorCode.CODE_200) {
            tokenTimeOut = true;
        } else if (code == ErrorCode.CODE_203) {
            ActivityNavigator.LoginNavigator.navigateToLogin(context);
            tokenTimeOut = false;
        } else {
            tokenTimeOut = false;
        }

        return tokenTimeOut;
    }
}
