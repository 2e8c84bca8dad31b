/*
 * Fills a SubmitReq in place with device details and returns the same object: the device id, the
 * active network type, the OS release, maker and model, a fixed operation role and the app
 * version. The device id and network type become empty strings when they cannot be read.
 */
package com.pingan.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pingan.order.entity.SubmitReq;

/**
 * 给提交请求填上设备信息
 */
public class RequestDecorator {

    private static final String OPERATION_ROLE = "AGENCY";

    public static Object decorate(Context context, SubmitReq req) {
        req.setImei(getImei(context));
        req.setNetworkType(getNetworkType(context));
        req.setPhoneOs("Android " + Build.VERSION.RELEASE);
        // Maker and model are joined by a single space.
        req.setPhoneType(Build.MANUFACTURER + " " + Build.MODEL);
        req.setOperationRole(OPERATION_ROLE);
        req.setAppVersion(CommonUtils.getVersionName());
        return req;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission and can return null; both
            // cases end as an empty string.
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // 没有权限或系统不再提供时
            return "";
        }
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getTypeName gives the platform's name for the connection type, such as WIFI or MOBILE;
        // with no active network the field is set to an empty string.
        return info == null ? "" : info.getTypeName();
    }
}
