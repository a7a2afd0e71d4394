/*
 * Runs a one-shot AMap location request and keeps the result in a shared static LocateInfo.
 * locate() sets up a client and starts it. The listener's callback copies the fix into info, or
 * the error text on failure, and then always passes the given log to
 * IpuCount.sendDeviceSkipLocation. getLocationInfo() turns info into a single string with fields
 * separated by ###, so it only shows location data once a callback has filled them.
 */
package com.ai.ipu.count.util;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.info.LocateInfo;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位类
 * 
 * 
 */
public class LocateInfoUtil {

    // 声明AMapLocationClient类对象
    private static AMapLocationClient client;
    //声明mLocationOption对象
    private static AMapLocationClientOption clientOption;
    //地位监听
    private static AMapLocationListener locationListener;
    //上报的地区信息实体类
    private static LocateInfo info = new LocateInfo();

    protected final String TAG = getClass().getSimpleName();

    // 构造方法
    private LocateInfoUtil() {}

    /**
     * The holder class is loaded on the first getInstance() call, so the single instance is
     * created lazily, and the JVM's class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static LocateInfoUtil instance = new LocateInfoUtil();
    }

    /**
     * 获取定位帮助实例
     * 
     * @return
     */
    public static LocateInfoUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 定位
     *
     * @param log
     */
    public void locate(final String log) {
        // 初始化client
        client = new AMapLocationClient(IpuCount.getContext());

        // Every call builds a new client, option and listener and overwrites the static
        // references.
        clientOption = new AMapLocationClientOption();
        // 设置定位参数
        //设置定位模式为高精度模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for address data such as country, province, city and district, which the listener
        // copies below.
        clientOption.setNeedAddress(true);

        //获取一次定位结果
        clientOption.setOnceLocation(true);
        clientOption.setWifiScan(true);
        clientOption.setInterval(2000);
        // Mock locations are disabled for this request.
        clientOption.setMockEnable(false);
        locationListener = new AMapLocationListener() {
            // 实现AMapLocationListener接口
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null location leaves info untouched, but the send below still happens.
                if (location != null) {
                    // Error code 0 means success. On failure only the country field is
                    // overwritten, with the error text; the other fields keep values from any
                    // earlier successful fix.
                    if (location.getErrorCode() == 0) {
                        info.setCountry(location.getCountry());
                        info.setProvince(location.getProvince());
                        info.setCity(location.getCity());
                        info.setDistrict(location.getDistrict());
                        info.setAdCode(location.getAdCode());
                        info.setCity_Code(location.getCityCode());
                        info.setLocate_desc(location.getDescription());
                        // Doubles become text through String.valueOf, so 116.4 is stored as
                        // "116.4".
                        info.setLongitude(String.valueOf(location.getLongitude()));//  经度
                        info.setLatitude(String.valueOf(location.getLatitude()));//  纬度
                        info.setAccuracy(String.valueOf(location.getAccuracy()));//  精度
                        info.setProvider(location.getProvider());
                        info.setAltitude(String.valueOf(location.getAltitude()));
                    } else {
                        info.setCountry(location.getErrorInfo());
                    }
                }
                // Runs once per callback whatever the outcome, handing over the log while info
                // holds its latest values.
                IpuCount.sendDeviceSkipLocation(log);

            }
        };
        // 给定位客户端对象设置定位参数
        client.setLocationOption(clientOption);
        // 设置定位监听
        client.setLocationListener(locationListener);
        // 启动定位
        client.startLocation();
    }

    /**
     * 获取定位信息
     * 
     * @return
     */
    public String getLocationInfo() {
        // Joins 12 fields in a fixed order: country, province, city, district, adCode, city code,
        // description, longitude, latitude, accuracy, provider and altitude. Null fields become
        // empty strings, so an untouched info gives just eleven "###" separators, and a country of
        // "China" alone gives "China" followed by eleven "###".
        StringBuilder sb = new StringBuilder();
        if (info != null) {
            sb.append(info.getCountry() == null ? "" : info.getCountry()).append("###");
            sb.append(info.getProvince() == null ? "" : info.getProvince()).append("###");
            sb.append(info.getCity() == null ? "" : info.getCity()).append("###");
            sb.append(info.getDistrict() == null ? "" : info.getDistrict()).append("###");
            sb.append(info.getAdCode() == null ? "" : info.getAdCode()).append("###");
            sb.append(info.getCity_Code() == null ? "" : info.getCity_Code()).append("###");
            sb.append(info.getLocate_desc() == null ? "" : info.getLocate_desc()).append("###");
            sb.append(info.getLongitude() == null ? "" : info.getLongitude()).append("###");
            sb.append(info.getLatitude() == null ? "" : info.getLatitude()).append("###");
            sb.append(info.getAccuracy() == null ? "" : info.getAccuracy()).append("###");
            sb.append(info.getProvider() == null ? "" : info.getProvider()).append("###");
            sb.append(info.getAltitude() == null ? "" : info.getAltitude());
        }
        return sb.toString();
    }

}
