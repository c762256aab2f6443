// Stand-in for the AMap SDK: the settings of an AMapLocationClient. Only "once" and the interval
// change what the stand-in does; the others have nothing to act on (there is one way to ask the
// host for its place), so they are accepted and kept as they are.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    /** Milliseconds between fixes; below 1000 counts as 1000. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean cacheEnable) {
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    long getInterval() {
        return interval;
    }
}
