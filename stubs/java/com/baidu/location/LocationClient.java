// Stand-in for Baidu's location SDK (not served): a client backed by Android's own
// LocationManager and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each start() and each requestLocation() while started produces one fix from the last known
 * Android location (GPS first, then network) and posts it to every registered listener on the
 * main thread. stop() drops fixes that have not been delivered yet.
 */
public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        // Baidu's client keeps delivering fixes every scan span once that is at least 1000 ms;
        // here start() delivers a single fix and the scan span is ignored.
        deliver(buildFix());
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            deliver(buildFix());
        }
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation buildFix() {
        Location location;
        int type;
        try {
            LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return failedFix();
            }
            location = lastKnown(manager, LocationManager.GPS_PROVIDER);
            type = BDLocation.TypeGpsLocation;
            if (location == null) {
                location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            return failedFix();
        }
        if (location == null) {
            return failedFix();
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        String address = option.isNeedAddress() ? lookUpAddress(lat, lng) : null;
        // The coordinates are the platform's WGS84 values unchanged; the option's coordinate type
        // is ignored, whereas Baidu's client converts to the requested system, such as bd09ll.
        return new BDLocation(type, lat, lng, address);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            // Older platforms throw for a provider the device does not have.
            return null;
        }
    }

    private static BDLocation failedFix() {
        return new BDLocation(BDLocation.TypeCriteriaException, Double.NaN, Double.NaN, null);
    }

    private String lookUpAddress(double lat, double lng) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> results = new Geocoder(context).getFromLocation(lat, lng, 1);
            if (results == null || results.isEmpty()) {
                return null;
            }
            Address address = results.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (line == null || line.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(line);
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
