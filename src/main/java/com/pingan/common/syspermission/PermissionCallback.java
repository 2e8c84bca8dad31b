package com.pingan.common.syspermission;

/**
 * 运行时权限检查结果回调
 */
public interface PermissionCallback {

    /**
     * 所有权限都已授予
     */
    void onGranted();

    /**
     * 某个权限尚未授予
     */
    void onDenied(String permission);
}
