/*
 * Shows a toast with the given text and duration; showToast is an alias for show.
 */
package com.pingan.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        // Must run on a thread with a looper, normally the main thread, because the toast is built
        // there.
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }
}
