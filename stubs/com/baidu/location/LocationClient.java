package com.baidu.location;

// Stand-in for the Baidu location SDK's client. There is no positioning service: start() posts
// one result to the main looper whose province is the system property "henan.province"
// (null when unset).

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROVINCE_PROPERTY = "henan.province";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Options have no effect on the stand-in. */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final BDLocation location = new BDLocation();
        location.setProvince(System.getProperty(PROVINCE_PROPERTY));
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : targets) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
