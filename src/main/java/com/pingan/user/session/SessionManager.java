/*
 * Keeps the current user's session in one eagerly created singleton: login flag, phone, token and
 * a pending flag. The phone and token getters fall back to the "regPhone" and "token" preferences
 * when the in-memory value is empty, and they cache what they read, so both values survive a
 * process restart once LoginPresenter has stored them. The setters change memory only.
 */
package com.pingan.user.session;

import android.text.TextUtils;

import com.pingan.log.Logger;
import com.pingan.common.app.TspaApplication;
import com.pingan.util.PrefUtil;

/**
 * 数据会话管理器.
 */
public class SessionManager {
    private static SessionManager instance = new SessionManager();

    private boolean loggedIn = false;
    private String phone = "";
    private String token = "";
    private boolean pending = false;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The login flag is not persisted. After a restart isLoggedIn returns false even though
     * getToken can still recover a stored token.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getPhone() {
        if (TextUtils.isEmpty(phone)) {
            phone = PrefUtil.getInstance(TspaApplication.getInstance()).getString("regPhone");
            Logger.logValues("TAG_App", "重新获取电话号码：" + phone);
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getToken() {
        // Only an empty value triggers the reload. A non-empty token set in memory is returned
        // even if the preferences hold a different one.
        if (TextUtils.isEmpty(token)) {
            token = PrefUtil.getInstance(TspaApplication.getInstance()).getString("token");
            Logger.logValues("TAG_App", "重新获取token");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
