/*
 * Static wrappers over android.util.Log. Debug and info output, reached through all the aliases
 * here, is gated by one static flag. The flag starts from SystemConstant.isDebug and can be
 * changed at runtime. Error output is never gated.
 */
package com.pingan.log;

import android.util.Log;

import com.pingan.common.config.SystemConstant;

import java.util.Arrays;

/**
 * 日志输出。关闭调试后只输出错误日志。
 */
public class Logger {

    private static final String DEFAULT_TAG = "TAG_App";

    /**
     * Shared by all callers, so setDebug changes it for the whole process.
     */
    private static boolean debug = SystemConstant.isDebug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void print(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(Object msg) {
        debug(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void logStep(String tag, String msg) {
        info(tag, msg);
    }

    public static void logResult(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logValues(String tag, Object... values) {
        // Arrays.toString formats the values as a bracketed list: the values 1 and a give [1, a].
        debug(tag, Arrays.toString(values));
    }

    public static void logWithTag(String tag, Object... values) {
        debug(tag, Arrays.toString(values));
    }
}
