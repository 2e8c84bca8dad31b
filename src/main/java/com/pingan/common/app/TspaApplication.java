/*
 * Sets up crash reporting in every process of the app. Only in the main process, the one whose
 * name equals the package name, it also runs the app initialisers, sets up the image loader and
 * registers a Baidu location listener. The listener keeps the latest coordinates and address
 * string in preferences under bd_lat, bd_lng and bdAddress, where other code can read them. The
 * static instance is set in the constructor, so getInstance works as soon as the framework creates
 * the application.
 */
package com.pingan.common.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pingan.init.AppInitializer;
import com.pingan.log.Logger;
import com.pingan.common.location.ImageLoaderUtils;
import com.pingan.common.location.LocationManager;
import com.pingan.util.CommonUtils;
import com.pingan.util.PrefUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class TspaApplication extends Application{
    /**
     * Assigned in the constructor rather than in onCreate, so it is already non-null for the work
     * in onCreate, including LocationManager.getLocationClient, which reads it.
     */
    private static TspaApplication instance;

    public TspaApplication() {
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any other process of the app gets a different name, so isUpload is false there and both
        // crash upload and all initialisation below are skipped.
        boolean isUpload = getProcessName(this).equals(getPackageName());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reporting is initialised in every process, but only the process with this flag set
        // uploads reports.
        strategy.setUploadProcess(isUpload);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        if (isUpload) {
            Logger.setDebug(false);
            AppInitializer.init(this);
            ImageLoaderUtils.init(this);
            // getLocationClient builds and configures the client on first use; this line only
            // registers the listener and does not start location requests.
            LocationManager.getInstance().getLocationClient().registerLocationListener(locationListener);
        }
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; when no
     * entry matches it returns an empty string, which never equals the package name.
     */
    private String getProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    private BDLocationListener locationListener=new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            int errorCode=location.getLocType();
             /*
                 纬度
                 */
            String lat=""+location.getLatitude();
                /*
                 经度
                 */
            String lng=""+location.getLongitude();
            // Coordinates are stored as the string form of the doubles, and only when
            // CommonUtils.isNumeric accepts both; otherwise the previously stored pair is kept.
            if (CommonUtils.isNumeric(lat)&&CommonUtils.isNumeric(lng)) {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bd_lat",lat);
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bd_lng",lng);
            }
            // Only GPS and network fixes write the address; an offline fix only logs and keeps the
            // previous bdAddress, while every other type, errors included, clears it to an empty
            // string.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bdAddress",location.getAddrStr());
                Logger.debug("TAG_Order","gps:"+location.getAddrStr());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bdAddress",location.getAddrStr());
                Logger.debug("TAG_Order","网络:"+location.getAddrStr());
            }else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                Logger.debug("TAG_Order","离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bdAddress","");
                Logger.debug("TAG_Order","服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bdAddress","");
                Logger.debug("TAG_Order","网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bdAddress","");
                Logger.debug("TAG_Order","无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            } else {
                PrefUtil.getInstance(TspaApplication.getInstance()).putString("bdAddress","");
                Logger.debug("TAG_Order","无法定位："+location.getLocType());
            }
        }
    };

}
