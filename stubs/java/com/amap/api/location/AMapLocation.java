// Stand-in for AMap's location SDK (AMap service and key, not served): a fix from Android's location
// providers with its address from Geocoder, or a failure (error code not 0).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    int errorCode, locationType, satellites;

    String errorInfo = "", locationDetail = "", country = "", province = "", city = "", district = "",
            street = "", streetNum = "", address = "", poiName = "";

    AMapLocationQualityReport qualityReport;

    AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location fix) {
        super(fix);
    }

    /** 0: a fix; 1: location may not be used; 2: no provider gave a fix in time */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1: GPS, 2: another provider */
    public int getLocationType() {
        return locationType;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getSatellites() {
        return satellites;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** AMap's city code: only AMap's service knows it */
    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return district;
    }

    /** AMap's area code: only AMap's service knows it */
    public String getAdCode() {
        return "";
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    /** Indoor building: only AMap's service knows it */
    public String getBuildingId() {
        return "";
    }

    /** Indoor floor: only AMap's service knows it */
    public String getFloor() {
        return "";
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return qualityReport;
    }
}
