/*
 * Holds one lazily built Baidu LocationClient for the whole app. It is configured for high
 * accuracy, bd09ll coordinates, address lookup and a 60-second scan interval. getLocationClient
 * builds it from the application context on first use. start, requestLocation and stopLocation do
 * nothing while the client is null, but addLocationListener and removeLocationListener need it to
 * exist already.
 */
package com.pingan.common.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pingan.log.Logger;
import com.pingan.common.app.TspaApplication;

public class LocationManager {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile LocationManager instance = null;

    public static LocationManager getInstance() {
        if (null == instance) {
            synchronized (LocationManager.class) {
                if (null == instance) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    private LocationClient client;


    /**
     * Builds the client from the application instance rather than from a screen, so the client is
     * not tied to any Activity's lifetime.
     */
    public LocationClient getLocationClient() {
        if (client == null) {
            Logger.info("TAG_Location", "getLocationClient----initLocationClient");

            //设置定位参数
            initLocationClient(TspaApplication.getInstance());
        }
        return client;
    }

    public void requestLocation() {
        if (client != null) {
            client.requestLocation();
        }
    }

    //调用正常定位
    public void start() {
        if (client != null) {
            client.start();
        }
    }

    /**
     * The client must already exist, which getLocationClient ensures; this method does not create
     * it.
     */
    public void addLocationListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void removeLocationListener(BDLocationListener listener) {
        //在不需要定位的时候需要取消定位监听
        client.unRegisterLocationListener(listener);
    }

    public void stopLocation() {
        // The isStarted check turns repeated calls after the first stop into no-ops.
        if (client != null && client.isStarted()) {
            try {
                Logger.info("TAG_Location", "locationClientStop----stop");
                client.stop();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    public void initLocationClient(Context context) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.
                Hight_Accuracy);//设置定位模式：高精度
        // The app's listener stores these bd09ll values as latitude and longitude.
        option.setCoorType("bd09ll");
        //设置返回的定位结果坐标系
        option.setScanSpan(60000);
        //设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);
        //设置是否需要地址信息
        option.setOpenGps(true);
        //设置是否使用gps
        option.setLocationNotify(false);
        //设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);
        /**
         * 设置是否在stop的时候杀死定位服务进程，此处不杀死
         */
        option.SetIgnoreCacheException(false);
        //设置是否收集Crash信息
        option.setEnableSimulateGps(false);
        //设置是否需要过滤GPS仿真结果

        client = new LocationClient(context);
        // A new client starts with no listeners, so a repeat call leaves listeners registered on
        // the previous client behind.
        client.setLocOption(option);
    }

}
