/*
 * Requests a verification code for the login screen and offers the same phone and code format
 * checks as LoginPresenter. sendCode checks connectivity, shows the progress dialog and calls
 * VerifyCodeBiz. A success payload equal to code 200 tells the activity the code was sent, and any
 * other result shows a message.
 */
package com.pingan.user.presenter;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.user.account.VerifyCodeBiz;
import com.pingan.user.ui.activity.LoginActivity;
import com.pingan.util.NetworkUtil;

public class VerifyCodePresenter extends MainThreadRunner {

    LoginActivity activity;

    public VerifyCodePresenter(LoginActivity activity) {
        this.activity = activity;
    }

    public void sendCode(String phone) {
        // When offline, the request is skipped and only a message is shown.
        if (!NetworkUtil.isConnected(activity.getContext())) {
            activity.showMessage(R.string.network_connect_error);
        } else {
            activity.showProgressDialog("");
            VerifyCodeBiz verifyCodeBiz = new VerifyCodeBiz();
            verifyCodeBiz.sendVerifyCode(phone, new OnLoadListener<Long>() {
                @Override
                public void onSuccess(Long data) {
                    handleResult(data);
                }

                private void handleResult(Long code) {
                    // VerifyCodeBiz calls onSuccess only after a 200 code, so the else branch
                    // covers any other payload with a fixed message.
                    if (code == ErrorCode.CODE_200) {
                        activity.onCodeSent();
                    } else {
                        activity.showMessage("获取验证码失败");
                    }
                }

                @Override
                public void onFail(long errorCode, String info) {
                    // info is either the server's message or, for a failed request, the exception
                    // text from VerifyCodeBiz.
                    activity.showMessage(info);
                }
            });
        }
    }

    public boolean isValidPhone(String phone) {
        Logger.logValues("TAG_App", "手机号码:" + phone);
        // Same rule as LoginPresenter: eleven digits, the first being 1.
        return phone.matches("^[1][0-9]{10}$");
    }

    public boolean isValidCode(String code) {
        // 验证码本身不写入日志
        Logger.logValues("TAG_App", "验证码长度:" + code.length());
        // Six digits and nothing else.
        return code.matches("^[0-9]{6}$");
    }
}
