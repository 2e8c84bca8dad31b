/*
 * Names the stages of a login: none, in progress, succeeded, failed and logged out.
 */
package com.pingan.user.session;

public enum LoginStatus {
    NONE, LOGINING, LOGIN_OK, LOGIN_FAILED, LOGIN_OUT;
}
