// Stand-in for the AMap SDK: the locating device. After startLocation() it reports, on the main
// thread, the host's android.location.LocationManager last known location (GPS, then network,
// then fused, then passive), with the nearest city of the data file as its city; then again every
// interval until stopLocation(), unless the option asks for one fix. With no fix it reports an
// AMapLocation with error code 13 (12 when the host refuses the location permission).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            for (AMapLocationListener l : new ArrayList<>(listeners)) {
                l.onLocationChanged(location);
            }
            if (option.isOnceLocation()) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /**
     * Unlike the SDK, which works out a fresh position itself, this stub only reads the positions
     * the host has already cached.
     */
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation(13);
        }
        try {
            for (String provider : PROVIDERS) {
                Location fix;
                try {
                    fix = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException unknownProvider) {
                    fix = null;
                }
                if (fix != null) {
                    // The host's coordinates pass through unchanged, whereas the SDK reports its
                    // fixes in the GCJ-02 system.
                    AMapLocation location = new AMapLocation(fix);
                    StandInServer.City city = StandInServer.nearestCity(fix.getLatitude(), fix.getLongitude());
                    if (city != null) {
                        location.setCity(city.name, city.cityCode, city.adCode);
                    }
                    return location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12);
        }
        return new AMapLocation(13);
    }
}
