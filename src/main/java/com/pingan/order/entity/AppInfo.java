/*
 * Holds device and client details (IMEI, network type, OS, handset type, operating role, app
 * version) as plain string properties, each with one getter and one setter and no checks. Every
 * field is @Expose, so a Gson instance that requires the annotation serializes all six; the
 * private fields are reached only through the accessors.
 */
package com.pingan.order.entity;

import com.google.gson.annotations.Expose;

public class AppInfo {
    /**
     * 手机串号
     */
    @Expose
    private String imei;
    /**
     * 网络类型
     */
    @Expose
    private String networkType;
    /**
     * 手机操作系统
     */
    @Expose
    private String phoneOs;
    /**
     * 手机类型
     */
    @Expose
    private String phoneType;
    /**
     * 操作角色
     */
    @Expose
    private String operationRole;
    /**
     * app版本号
     */
    @Expose
    private String appVersion;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getPhoneOs() {
        return phoneOs;
    }

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getOperationRole() {
        return operationRole;
    }

    public void setOperationRole(String operationRole) {
        this.operationRole = operationRole;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
