package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import sdkstubs.StubSettings;

/**
 * Stand-in for Baidu location's LocationClient (the real locator is native). start() delivers one
 * fix to the registered listeners on the main thread, from the settings location.latitude,
 * location.longitude and location.city (stubs/resources/sdk-stubs.properties or system
 * properties). A start() after stop() delivers a new fix; the options are kept and not used.
 */
public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(
                    Double.parseDouble(StubSettings.get("location.latitude", "39.908722")),
                    Double.parseDouble(StubSettings.get("location.longitude", "116.397499")),
                    StubSettings.get("location.city", "\u5317\u4eac\u5e02"));
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }
}
