/*
 * The login screen, where a user enters a phone number and an SMS code. Clicks go to onClick,
 * which routes them to sendCode or login. Each of these validates the input through a presenter,
 * then either calls the presenter or shows a message. The presenters are constructed with this
 * activity, and onCodeSent, onLoginSuccess and showLoginError are the public entry points for
 * showing results.
 */
package com.pingan.user.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.location.ActivityNavigator;
import com.pingan.user.presenter.LoginPresenter;
import com.pingan.user.presenter.VerifyCodePresenter;

/**
 * 登录界面：手机号 + 短信验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LoginPresenter loginPresenter;
    private VerifyCodePresenter verifyCodePresenter;

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initViews must run first, because initData attaches the click listeners to buttons that
        // initViews looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbarHideBack("登录");
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        codeEdit = (EditText) findViewById(R.id.login_code);
        sendCodeButton = (Button) findViewById(R.id.login_send_code);
        submitButton = (Button) findViewById(R.id.login_submit);
    }

    @Override
    protected void initData() {
        loginPresenter = new LoginPresenter(this);
        verifyCodePresenter = new VerifyCodePresenter(this);

        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides the action.
        switch (v.getId()) {
            case R.id.login_send_code:
                sendCode();
                break;
            case R.id.login_submit:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Phone validation here goes through verifyCodePresenter, while login uses
        // loginPresenter's own check.
        if (verifyCodePresenter.isValidPhone(phone)) {
            verifyCodePresenter.sendCode(phone);
        } else {
            showMessage("请输入正确的手机号码");
        }
    }

    /**
     * 登录
     */
    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The phone is checked before the code, so when both are invalid only the phone message
        // shows.
        if (!loginPresenter.isValidPhone(phone)) {
            showMessage("请输入正确的手机号码");
        } else if (!loginPresenter.isValidCode(code)) {
            showMessage("请输入6位数字验证码");
        } else {
            loginPresenter.login(phone, code);
        }
    }

    /**
     * 登录成功，进入主界面
     */
    public void onLoginSuccess() {
        // Navigation goes through ActivityNavigator, and this activity is not finished here.
        ActivityNavigator.MainNavigator.navigateToMain(this);
    }

    public void showLoginError(String msg) {
        showMessage(msg);
    }

    /**
     * 验证码已发送
     */
    public void onCodeSent() {
        dismissProgressDialog();
        showMessage("验证码已发送");
    }
}
