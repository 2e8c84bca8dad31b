/*
 * Launch screen that decides when startup may move on. Below Android M it goes straight to the
 * presenter's version check. Otherwise, while the "firstCheck" preference is still true, it shows
 * a notice dialog and asks for runtime permissions, and continues to checkVersion only after a
 * permission result. That flag is read in initStartup and cleared in onRequestPermissionsResult,
 * so later launches skip the prompt. The presenter calls navigateNext to leave the screen.
 */
package com.pingan.splash.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.NetworkUtil;
import com.pingan.util.PrefUtil;
import com.pingan.util.ToastUtils;
import com.pingan.common.syspermission.PermissionCallback;
import com.pingan.common.syspermission.PermissionManager;
import com.pingan.common.widget.MyAlertDialog;
import com.pingan.splash.adapter.SplashPagerAdapter;
import com.pingan.splash.presenter.SplashPresenter;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：应用启动页
 */
public class SplashActivity extends AppCompatActivity {

    private SplashPresenter splashPresenter;

    private ViewPager viewPager;
    private SplashPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        initStartup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On the first handled result, any denied permissions are asked for once more. The flag is
        // cleared right after, so the result of that repeat request takes the else branch and
        // continues to checkVersion whatever was granted.
        if (PrefUtil.getInstance(getBaseContext()).getBoolean("firstCheck", true)) {
            String needRequestPermissions = "";
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Example: if names A and B were denied, the string becomes "A,B,". split(",")
                    // then drops the trailing empty piece and gives [A, B].
                    needRequestPermissions = needRequestPermissions + permissions[i] + ",";
                }
            }
            // An empty string means nothing was denied, which is also the case when grantResults
            // is empty.
            if (needRequestPermissions.equals("")) {
                splashPresenter.checkVersion(this);
            } else {
                ActivityCompat.requestPermissions(this, needRequestPermissions.split(","), 1);
            }
            PrefUtil.getInstance(getBaseContext()).put("firstCheck", false);
        } else {
            splashPresenter.checkVersion(this);
        }
    }

    protected void initStartup() {

        splashPresenter = new SplashPresenter(this);
        MobclickAgent.setDebugMode(true);
        // The offline toast is only a warning; startup still carries on to the version check.
        if (!NetworkUtil.isNetworkAvailable(this))
            ToastUtils.show(SplashActivity.this, "连接失败，请检查网络", Toast.LENGTH_SHORT);
        // 6.0运行时权限判断版本号
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            splashPresenter.checkVersion(this);
        } else {
            if (PrefUtil.getInstance(getBaseContext()).getBoolean("firstCheck", true)) {
                new MyAlertDialog.Builder(SplashActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("为了软件能正常的运行，请允许接下来的权限授予")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The callbacks passed in below only log, so continuing startup is
                                // left to onRequestPermissionsResult.
                                requestPermissions();
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                splashPresenter.checkVersion(this);
            }
        }
    }

    /**
     * 运行时权限申请
     */
    public void requestPermissions() {

        PermissionManager.getInstance().request(this, new PermissionCallback() {

            @Override
            public void onGranted() {

                Logger.debug("TAG_App", "granted");
            }

            @Override
            public void onDenied(String permisson) {

                Logger.debug("TAG_App", "denied:" + permisson);
            }
        });
    }

    /**
     * 定义路由地址指向下一个界面
     */
    public void navigateNext() {

        // Passes the base context, while the presenter builds its intents and transitions from the
        // activity it holds.
        splashPresenter.routeToNextScreen(getBaseContext());
    }
}
