/*
 * Leaves the splash screen by one of two routes. checkVersion waits one second, compares the
 * version code saved in preferences with the running one, and then continues. routeToNextScreen
 * sends a user with no saved token to login on a cleared task. Otherwise it restores the session
 * (login state, phone, token and crash-report user id) from preferences and opens the main screen.
 * The SplashActivity it was built with is used for intents, finish and transitions.
 */
package com.pingan.splash.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.CommonUtils;
import com.pingan.util.PrefUtil;
import com.pingan.common.location.ActivityNavigator;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.splash.activity.SplashActivity;
import com.pingan.user.session.SessionManager;
import com.pingan.user.ui.activity.LoginActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class SplashPresenter extends MainThreadRunner {

    private SplashActivity activity;

    public SplashPresenter(SplashActivity activity) {
        this.activity = activity;
    }



    //检查版本号
    public void checkVersion(final Context context) {
        // new Handler() binds to the calling thread's looper, so checkVersion must be called on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int historyVersion = PrefUtil.getInstance(context).getInt("MYVERSION", 0);
                int version = CommonUtils.getVersionCode();
                Logger.info("TAG_App", "当前版本：" + version + "，历史版本：" + historyVersion);
                // The default of 0 makes a fresh install count as changed. For example, saved 0
                // against a running 12 stores 12, so the next launch of the same build takes the
                // else branch.
                if (version != historyVersion) {
                    PrefUtil.getInstance(context).put("MYVERSION", version);
                    activity.navigateNext();
                } else {
                    routeToNextScreen(context);
                }
            }
        }, 1000);
    }


    //路由到下一个界面
    public void routeToNextScreen(Context context) {
        String token = PrefUtil.getInstance(context).getString("token");
        Logger.info("TAG_App", "当前Token："+token);
        // Covers both a missing and an empty saved token.
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back from
            // login does not return to the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            activity.startActivity(intent);
            activity.finish();
            // Called right after finish so the slide animation replaces the default transition.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            SessionManager.getInstance().setLoggedIn(true);
            SessionManager.getInstance().setPhone(PrefUtil.getInstance(context).getString("regPhone"));
            SessionManager.getInstance().setToken(token);
            // Tags crash reports with the phone just stored in the session.
            CrashReport.setUserId(SessionManager.getInstance().getPhone());
            ActivityNavigator.MainNavigator.navigateToMain(context);
        }
    }
}
