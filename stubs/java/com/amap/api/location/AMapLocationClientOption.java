// Stand-in for AMap's location SDK (AMap service and key, not served): how AMapLocationClient locates.
// Options that only AMap's own service would use are taken and left aside.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS and network */
        Hight_Accuracy,
        /** network only */
        Battery_Saving,
        /** GPS only */
        Device_Sensors
    }

    public enum AMapLocationProtocol {
        HTTP, HTTPS
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    boolean needAddress = true, onceLocation;

    long httpTimeOut = 30000, interval = 2000;

    public static void setLocationProtocol(AMapLocationProtocol locationProtocol) {
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    /** How long to wait for a fix (ms) */
    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    /** Time between fixes (ms), at least 1000 */
    public void setInterval(long interval) {
        this.interval = Math.max(interval, 1000);
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public void setSensorEnable(boolean sensorEnable) {
    }

    public void setWifiScan(boolean wifiScan) {
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }
}
