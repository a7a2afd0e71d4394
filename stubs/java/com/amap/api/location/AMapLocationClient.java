// Stand-in for AMap's location SDK (AMap service and key, not served): takes its fixes from Android's
// LocationManager and their addresses from Geocoder, and calls the listener on the main thread; when
// location may not be used, or no provider gives a fix in time, the listener gets an error code.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes come from Android's LocationManager, not from AMap's own service: startLocation first
 * cancels any earlier request and builds one quality report that every later location shares. It
 * then requests updates on the main looper from the GPS and/or network providers, as the option's
 * mode allows, and arms a timeout. The first fix cancels the timeout and is delivered with a
 * Geocoder address, but only the timeout or missing fine-location permission delivers a failure.
 */
public class AMapLocationClient {

    private final Context context;

    private final LocationManager manager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AMapLocationListener listener;

    private AMapLocationClientOption option = new AMapLocationClientOption();

    private AMapLocationQualityReport report;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            handler.removeCallbacks(timeout);
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(located(fix));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            deliver(failed(2, "no location provider gave a fix"));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        boolean permitted = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        boolean hasGps = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        report = new AMapLocationQualityReport();
        report.wifiAble = wifi != null && wifi.isWifiEnabled();
        report.gpsStatus = !hasGps ? AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER
                : !permitted ? AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION
                : option.mode == AMapLocationMode.Battery_Saving ? AMapLocationQualityReport.GPS_STATUS_MODE_SAVING
                : !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? AMapLocationQualityReport.GPS_STATUS_OFF
                : AMapLocationQualityReport.GPS_STATUS_OK;
        if (!permitted) {
            deliver(failed(1, "location permission not granted"));
            return;
        }
        List<String> providers = new ArrayList<String>();
        if (option.mode != AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(manager.getAllProviders());
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
        }
        // AMap's client uses httpTimeOut to limit its network request; here it bounds the whole
        // wait for a first fix, after which updates stop and code 2 is delivered.
        handler.postDelayed(timeout, option.httpTimeOut);
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation located(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 2;
        location.satellites = fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
        report.gpsSatellites = location.satellites;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.country = a.getCountryName();
                    location.province = a.getAdminArea();
                    location.city = a.getLocality();
                    location.district = a.getSubLocality();
                    location.street = a.getThoroughfare();
                    location.streetNum = a.getSubThoroughfare();
                    location.address = a.getAddressLine(0);
                    location.poiName = a.getFeatureName();
                }
            } catch (Exception e) {
                location.locationDetail = "no address: " + e.getMessage();
            }
        }
        location.qualityReport = report;
        return location;
    }

    private AMapLocation failed(int errorCode, String info) {
        AMapLocation location = new AMapLocation("");
        location.errorCode = errorCode;
        location.errorInfo = info;
        location.locationDetail = info;
        location.qualityReport = report;
        return location;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
