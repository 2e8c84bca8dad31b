// Stand-in for Baidu's location SDK (not served): one location result.
package com.baidu.location;

/**
 * One result from a LocationClient. A failed result carries NaN coordinates and no address.
 * The type constants are this stand-in's own values.
 */
public class BDLocation {

    /**
     * Baidu's SDK reports GPS results as type 61 and network results as type 161, so comparisons
     * with those literal numbers fail here.
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeServerError = 4;
    public static final int TypeNetWorkException = 5;
    public static final int TypeCriteriaException = 6;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    public BDLocation(int locType, double latitude, double longitude, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
