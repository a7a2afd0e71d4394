// Stand-in for AMap's location SDK (AMap service and key, not served): hears each fix or failure.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
