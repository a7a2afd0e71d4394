/*
 * Wraps an AMap location client and turns each fix into an IData map for a registered
 * LocationCallBack. The constructor creates the client and an option object and attaches the
 * listener. The setters only change that option object, which is handed to the client in
 * startLocation. After destroyLocation, both fields are null, so the instance can no longer be
 * configured or started.
 */
package com.jalnovia.skymarketing.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationQualityReport;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GaodeMapLocation {
	private Context context;
	private AMapLocationClient	locationClient	= null;
	private AMapLocationClientOption	locationOption	= null;	
	public String TAG = "ddmpLocation";
	/**
	 * Set through setLocationCallBack; while it is null, maps are still built for each fix but are
	 * not delivered.
	 */
	LocationCallBack locationcallback;
	/**
	 * One formatter is shared by all instances through formatUTC, and each call re-applies its own
	 * pattern to it before formatting.
	 */
	private static SimpleDateFormat sdf = null;
	
	public GaodeMapLocation(Context context){
		this.context = context;
		initLocation();		
	}
	
	//定位胡回调监听
	AMapLocationListener locationListener = new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Builds one map per fix. Error code 0 fills the position, address and time keys. Any
			// other code fills only RESULTFLAG, ERRORINFO and LOCATIONDETAIL. A null location
			// gives RESULTFLAG "-1".
			IData map = new DataMap();
			try {
				if (location != null) {
					if(location.getErrorCode() == 0){
		                	
		                	map.put("RESULTFLAG", location.getErrorCode());
		                	map.put("LOCATIONTYPE", location.getLocationType());
		                	map.put("LOCATIONDETAIL", location.getLocationDetail());
		                	map.put("Longitude", location.getLongitude());
		                	map.put("Latitude", location.getLatitude());
		                	map.put("ACCURACY", location.getAccuracy());
		                	map.put("ALTITUDE", location.getAltitude());
		                    map.put("PROVIDER", location.getProvider());
		                    map.put("SPEED", location.getSpeed());
		                    map.put("BEARING", location.getBearing());
		                    map.put("SATELLITES", location.getSatellites());
		                    map.put("COUNTRY", location.getCountry());
		                    map.put("PROVINCE", location.getProvince());
		                    map.put("CITY", location.getCity());
		                    map.put("CITYCODE", location.getCityCode());
		                    map.put("DISTRICT", location.getDistrict());
		                    map.put("ADCODE", location.getAdCode());
		                    map.put("STREET", location.getStreet());
		                    map.put("STREETNUM", location.getStreetNum());
		                    map.put("BUILDINGID", location.getBuildingId());
		                    map.put("FLOOR", location.getFloor());
		                    map.put("ADDRESS", location.getAddress());
		                    map.put("GETPOINAME", location.getPoiName());
		                    // Uses the shared formatter with the device's time zone; for example,
		                    // 0 ms in a UTC+8 zone gives "1970-01-01 08:00:00". The raw
		                    // milliseconds go into POSITIONINGTIME.
		                    map.put("POSITIONINGTIMEFORMAT", formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
		                    map.put("POSITIONINGTIME", location.getTime());
		                	Log.e(TAG, "高德在定位成功:"+map.toString());
		                }else{
		                	Log.e(TAG, "高德在定位失败:"+location.getErrorCode()+"  "+location.getErrorInfo()+"  "+location.getLocationDetail());
		                	map.put("RESULTFLAG", location.getErrorCode());
		                	map.put("ERRORINFO", location.getErrorInfo());
		                	map.put("LOCATIONDETAIL", location.getLocationDetail());
		                }
					  // Runs for both success and error fixes; if anything in this block throws,
					  // the catch keeps the keys already put, and the map is still delivered.
					  map.put("ISWIFIABLE", location.getLocationQualityReport().isWifiAble() ? "开启":"关闭");
					  map.put("GPSSTATUS", getGPSStatusString(location.getLocationQualityReport().getGPSStatus()));
					  map.put("GPSSATELLITES", location.getLocationQualityReport().getGPSSatellites());
					
				} else {
					Log.e(TAG, "高德在定位失败（location==null）");
					map.put("RESULTFLAG", "-1");
					map.put("ERRORINFO", "定位失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(locationcallback != null){
				locationcallback.onLocationChanged(map);
			}
		}
	};
	
	
		
	/**
	 * The option keeps its library defaults unless setInitOption or the setters change it before
	 * startLocation.
	 */
	private void	initLocation()	{		
		
		//初始化client
		locationClient = new AMapLocationClient(context);
		//初始化定位参数
		
		locationOption = new AMapLocationClientOption();
		//设置定位监听
		
		locationClient.setLocationListener(locationListener);
	}
		

	//设置参数的方法
	public void setInitOption(){
		
		// Overwrites every field it touches, so it must run before the individual setters, not
		// after them. The protocol line is a static call and is not tied to this instance's
		// option.
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);						/**高精度、低功耗、仅设备模式（没有网络功能）,建议使用高精度模式*/
		locationOption.setGpsFirst(false);													//GPS优先，设置为true,GPS优先才意义,只有在高精度模式下有效
		locationOption.setHttpTimeOut(30000);												//httptimeout，在仅设备模式下无效
		locationOption.setInterval(2000);														//interval，连续定位间隔时间，默认2s
		locationOption.setNeedAddress(true);													//逆地理，获取地址信息等，默认true
		locationOption.setOnceLocation(false);												//单次定位
		locationOption.setOnceLocationLatest(false);                                         //是否等待WIFI刷新，默认为false,设置为true,会自动变为单次定位
		AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);            //Location Protocol，定位协议，默认HTTP
		locationOption.setSensorEnable(false);												//是否获取传感器对象
		locationOption.setWifiScan(true);     												//是否开启WIFI扫描
		locationOption.setLocationCacheEnable(true);                                        //是否使用缓存定位
		
	}
	/**
	 * 
	 * @param mode 1:高精度, 2:Battery_Saving,节省流量, 3:Device_Sensors 仅仅使用GPS
	 */
	public void setLocationMode(int mode){
		// Maps 1, 2 and 3 to high accuracy, battery saving and device sensors; any other value,
		// such as 0 or 7, falls back to high accuracy, the same as 1.
		switch (mode) {
		case 1:
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);						/**高精度、低功耗、仅设备模式（没有网络功能）,建议使用高精度模式*/
			break;
		case 2:
			locationOption.setLocationMode(AMapLocationMode.Battery_Saving);			
			break;
		case 3:
			locationOption.setLocationMode(AMapLocationMode.Device_Sensors);			
			break;
		default:
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);	
			break;
		}
	}
	/**
	 * 
	 * @param gpsFirst 
	 * true:GPS优先 ，false:节省流量优先
	 */
	public void setGpsFirst(Boolean gpsFirst){
		// Like the other Boolean setters here, a null argument throws NullPointerException when it
		// is unboxed into the option's primitive boolean parameter.
		locationOption.setGpsFirst(gpsFirst);	 
	}
	/**
	 * 
	 * @param outTime (ms 毫秒) 
	 */
	public void setHttpTimeOut(long outTime){
		locationOption.setHttpTimeOut(outTime);	 
	}
	
	/**
	 * 
	 * @param interval 连续定位间隔时间，默认2s如果其值小于1000，则按照1000计算
	 */
	public void setInterval(long interval){
		locationOption.setInterval(interval);	 
	}
	
	/**
	 * 
	 * @param isNeedAddress 
	 * 是否返回地址信息（默认返回地址信息）  
	 */
	public void setNeedAddress(Boolean isNeedAddress){
		// 设置是否返回地址信息（默认返回地址信息）    
		locationOption.setNeedAddress(isNeedAddress);	 
	}
	

	/**
	 * 
	 * @param isOnceLocation 
	 * 是否是一次定位，默认false不是单次定位
	 */
	public void setOnceLocation(Boolean isOnceLocation){
		locationOption.setOnceLocation(isOnceLocation);	 
	}
	
	
	/**
	 * 
	 * @param isOnceLocationLatest 
	 * 连续定位是否定位到最新一次数据
	 */
	public void setOnceLocationLatest(Boolean isOnceLocationLatest){
		locationOption.setOnceLocationLatest(isOnceLocationLatest);	 
	}
	
	/**
	 * 
	 * @param setProtocol 
	 * 定位协议
	 */
	public void setLocationProtocol(String setProtocol){
		// The comparison ignores case, so "HTTPS" or "Https" selects HTTPS, and any other string
		// selects HTTP; a null argument throws. The setting is static, not per instance.
		if(setProtocol.toLowerCase().equals("https")){
			AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTPS);
		}else {
			AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);
		}
		 
	}
	
	/**
	 * 
	 * @param isSensor 
	 * 是否需要使用传感器，默认不需要
	 */
	public void setSensorEnable(Boolean isSensor){
		// 是否需要使用传感器，默认不需要    
		locationOption.setSensorEnable(isSensor);	 
	}
	
	/**
	 * 
	 * @param isWifiScan 
	 * 是否需要开启wifi扫描
	 */
	public void setWifiScan(Boolean isWifiScan){
		// 是否需要开启wifi扫描  
		locationOption.setWifiScan(isWifiScan);	 
	}
	
	/**
	 * 
	 * @param isLocationCache 
	 * 是否使用缓存定位
	 */
	public void setLocationCacheEnable(Boolean isLocationCache){
		// 是否使用缓存定位   
		locationOption.setLocationCacheEnable(isLocationCache);	 
	}
	
	
	/**
	 * Falls back to "yyyy-MM-dd HH:mm:ss" when the pattern is null or empty. The first call
	 * creates the shared formatter with its pattern, and later calls re-apply their own. If
	 * construction fails, the result is the literal "NULL".
	 */
	public static String formatUTC(long l, String strPattern) {
		if (TextUtils.isEmpty(strPattern)) {
			strPattern = "yyyy-MM-dd HH:mm:ss";
		}
		if (sdf == null) {
			try {
				sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
			} catch (Throwable e) {
			}
		} else {
			sdf.applyPattern(strPattern);
		}
		return sdf == null ? "NULL" : sdf.format(l);
	}
	
	/**
	 * Turns a quality-report GPS status into a readable message; codes other than the five listed
	 * give an empty string.
	 */
	private static String	getGPSStatusString(int statusCode)	{
		String	str	= "";
		switch (statusCode) {
		case AMapLocationQualityReport.GPS_STATUS_OK:
			str	= "GPS状态正常";
			break;
		case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
			str	= "手机中没有GPS Provider，无法进行GPS定位";
			break;
		case AMapLocationQualityReport.GPS_STATUS_OFF:
			str	= "GPS关闭，建议开启GPS，提高定位质量";
			break;
		case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
			str	= "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
			break;
		case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
			str	= "没有GPS定位权限，建议开启gps定位权限";
			break;
		}
		return	str;
	}
		
	/**
	 * 开始定位
	*/
	public void startLocation(){
		Log.e(TAG, "启动高德定位");
		// setLocationOption is called only here, so options changed after starting reach the
		// client only when startLocation runs again.
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}
	
	/**
	 * 停止定位
	*/	
	public void stopLocation(){
		// A destroyed instance is skipped and client exceptions are swallowed, so this can be
		// called at any point.
		try {
			if(locationClient != null){
				locationClient.stopLocation();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 销毁定位
	*/
	public void destroyLocation(){
		// A second call does nothing, because the client field is already null.
		try {
			if(locationClient != null){
				locationClient.onDestroy();
				locationClient = null;
				locationOption = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 设置位置变更事件监听回调
	*/
	public void setLocationCallBack(LocationCallBack locationcallback){
		// Replaces any earlier callback; passing null stops delivery.
		this.locationcallback = locationcallback;
	}
		
	/**
	 * Receives one map per fix, whether successful or failed, including the null-location case.
	 */
	public interface LocationCallBack{
		void onLocationChanged(IData location);
	}
}
