/*
 * Drives the login screen. It checks connectivity, shows and hides the progress dialog, calls
 * UserBiz and VerifyCodeBiz, and routes their results back to LoginActivity. A successful login
 * stores session state in three places before notifying the activity: the SessionManager
 * singleton, the "token" and "regPhone" preferences, and the crash reporter's user id. The phone
 * and code checks are regular expressions the activity can run before submitting.
 */
package com.pingan.user.presenter;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.user.account.UserBiz;
import com.pingan.user.account.VerifyCodeBiz;
import com.pingan.user.callback.LoginCallback;
import com.pingan.user.session.SessionManager;
import com.pingan.user.ui.activity.LoginActivity;
import com.pingan.util.NetworkUtil;
import com.pingan.util.PrefUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class LoginPresenter extends MainThreadRunner {

    /**
     * Every callback touches this activity, and the presenter holds it for as long as the
     * presenter lives.
     */
    private LoginActivity activity;

    public LoginPresenter(LoginActivity activity) {
        this.activity = activity;
    }

    public void login(final String phone, String code) {
        // When offline, no dialog is shown, no request is made and no callback runs.
        if (!NetworkUtil.isConnected(activity.getContext())) {
            activity.showMessage(R.string.network_connect_error);
        } else {
            activity.showProgressDialog("登录中...");
            UserBiz userBiz = new UserBiz();
            userBiz.login(phone, code, new LoginCallback() {
                @Override
                public void onSuccess(String token) {
                    Logger.log("TAG_App", "登陆---token:***");
                    activity.dismissProgressDialog();
                    // Session fields and preferences are both written before onLoginSuccess, so
                    // the next screen can already read the token. SessionManager.getToken reads
                    // the same "token" key back when its memory copy is empty, for example after a
                    // process restart.
                    SessionManager.getInstance().setLoggedIn(true);
                    SessionManager.getInstance().setPhone(phone);
                    SessionManager.getInstance().setToken(token);
                    PrefUtil.getInstance(activity).putString("token", token);
                    PrefUtil.getInstance(activity).putString("regPhone", phone);

                    // Bugly统计
                    CrashReport.setUserId(phone);

                    activity.onLoginSuccess();
                }

                @Override
                public void onFail(long errorCode, String info) {
                    activity.dismissProgressDialog();
                    Logger.log("TAG_App", "登录失败---code:"+errorCode+",message:"+info);
                    // Code 0 is what UserBiz reports for a failed request, so the raw exception
                    // text is replaced by a localized server-connection message. Any other code
                    // shows the server's own message.
                    if (errorCode == 0) {
                        activity.showLoginError(activity.getStringById(R.string.server_connect_error));
                    } else {
                        activity.showLoginError(info);
                    }
                }
            });
        }
    }

    public void sendCode(String phone) {
        activity.showProgressDialog("");
        VerifyCodeBiz verifyCodeBiz = new VerifyCodeBiz();
        verifyCodeBiz.sendVerifyCode(phone, new OnLoadListener<Long>() {
            @Override
            public void onSuccess(Long data) {
                handleResult(data);
            }

            // The payload is ignored. Any success dismisses the dialog and tells the activity the
            // code was sent.
            private void handleResult(Long code) {
                activity.dismissProgressDialog();
                activity.onCodeSent();
            }

            @Override
            public void onFail(long errorCode, String info) {
                activity.dismissProgressDialog();
                activity.showMessage(info);
            }
        });
    }

    public boolean isValidPhone(String phone) {
        Logger.logValues("TAG_App", "手机号码:" + phone);
        // Accepts exactly 11 digits starting with 1: "1" followed by ten digits passes, while ten
        // digits or a leading 2 fails. A null phone throws NullPointerException.
        return phone.matches("^[1][0-9]{10}$");
    }

    public boolean isValidCode(String code) {
        // 验证码本身不写入日志
        Logger.logValues("TAG_App", "验证码长度:" + code.length());
        // Exactly six digits: "012345" passes, while "12345" and "12345a" fail.
        return code.matches("^[0-9]{6}$");
    }
}
