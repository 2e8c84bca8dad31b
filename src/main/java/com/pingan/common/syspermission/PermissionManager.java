/*
 * Reports which of a fixed list of dangerous permissions are missing, then always asks the system
 * for the whole list with request code 1. The callback is answered at once from the current grant
 * state, not from the user's reply, which arrives in the Activity's onRequestPermissionsResult.
 * The class is a lazily created singleton that holds no per-call state.
 */
package com.pingan.common.syspermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请。申请总是发出（请求码 1），结果由 Activity 的 onRequestPermissionsResult 处理；
 * 已授予的权限会直接返回授予。
 */
public class PermissionManager {

    /**
     * Lets onRequestPermissionsResult tell this request apart from other requests the Activity
     * makes.
     */
    private static final int REQUEST_CODE = 1;

    // 应用需要的危险权限
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static PermissionManager instance;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void request(Activity activity, PermissionCallback callback) {
        // 先通过回调报告当前的授权情况
        if (callback != null) {
            boolean allGranted = true;
            for (String permission : PERMISSIONS) {
                // Each missing permission gets its own onDenied call, so with camera and phone
                // state missing the callback sees two onDenied calls and no onGranted.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    callback.onDenied(permission);
                }
            }
            if (allGranted) {
                callback.onGranted();
            }
        }
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }
}
