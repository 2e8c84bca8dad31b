/*
 * Static helpers that open the login screen or the main screen with a slide transition. The login
 * helper empties the existing task so that login becomes the only screen, while the main helper
 * finishes the calling screen instead.
 */
package com.pingan.common.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pingan.R;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.user.ui.activity.LoginActivity;

public class ActivityNavigator {
    public static class LoginNavigator{
        public static void navigateToLogin(Context context) {
            Intent intent = new Intent(context, LoginActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK; it empties the task before
            // LoginActivity starts, so back cannot return to earlier screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            // The cast fails when context is not an Activity, for example the application context;
            // the catch lets navigation still happen without the animation.
            try {
                ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }
    public static class MainNavigator{
        public static void navigateToMain(Context context){
            Intent intent=new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            // finish runs before the transition override; if context is not an Activity, the cast
            // error is caught, so the main screen opens but nothing is finished.
            try {
                ((Activity)context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

        }
    }
}
