/*
 * Builds the ###-delimited text records for each report type. Every record starts with the numeric
 * ReportType code, then the cached log key and the formatted current time, followed by
 * type-specific fields. appendExceptionInfo supplies three exception fields for records built from
 * an Exception. ReportType also maps each code to a log file name and lists the files in the
 * sandbox IpuCount directory.
 */
package com.ai.ipu.count.info;

import android.content.pm.PackageManager;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;

import java.io.File;
import java.io.IOException;

/**
 * description: IpuCount消息组织类<br>
 * IpuCount相关的埋点信息<br>
 */
public class IpuCountReport{
	/**
	 * Holds the device UUID, app name and package name joined by $$$. Built once and reused for
	 * every later record.
	 */
	private static String logKey = null;
	
	public static String getLogKey() throws PackageManager.NameNotFoundException{
		// If getAppName throws, logKey stays null and the next call tries again.
		if(logKey==null){
			String uuid = DeviceInfo.getInstance().getUUID();
			String packageName = AppInfo.getInstance().getPackageName();
			String appName = AppInfo.getInstance().getAppName();
			logKey = uuid+"$$$"+appName+"$$$"+packageName;
		}
		return logKey;
	}
	
	/**
	 * 插件埋点信息
	 * @param startTime
	 * @param duration
	 * @param pluginAction
	 * @param status
	 * @param e
	 * @return 插件埋点信息
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getPluginInfo(long startTime, long duration, String pluginAction, int status, Exception e) throws PackageManager.NameNotFoundException{
		StringBuilder sb = new StringBuilder();
		// Plugin layout: type, key, now, start, duration, action, the placeholder 无 for data sum,
		// status, then the three exception fields. With status 0 and no exception the record ends
		// "…###action###无###0###null###null###null###".
		sb.append(ReportType.plugin).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		sb.append(IpuCount.formatTime(startTime)).append("###");
		sb.append(duration).append("###");
		sb.append(pluginAction).append("###");
		sb.append("无").append("###");//data sum
		sb.append(status).append("###");//status
		appendExceptionInfo(sb,e);
		return sb.toString();
	}

	/**
	 * Same layout as the plugin record, with an extra params field after the action.
	 */
	public static String gettDataRequestInfo( long startTime, long duration, String dataAction, String params, int status, Exception e) throws PackageManager.NameNotFoundException{
		StringBuilder sb = new StringBuilder();
		sb.append(ReportType.data).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		sb.append(IpuCount.formatTime(startTime)).append("###");
		sb.append(duration).append("###");
		sb.append(dataAction).append("###");
		sb.append(params).append("###");
		sb.append("无").append("###");//data sum
		sb.append(status).append("###");//status
		appendExceptionInfo(sb, e);
		
		return sb.toString();
	}

	/**
	 * Same layout as gettDataRequestInfo; only the leading code differs (2 instead of 3).
	 */
	public static String getPageInfo(long startTime, long duration, String pageAction, String params, int status, Exception e) throws PackageManager.NameNotFoundException{
		StringBuilder sb = new StringBuilder();
		sb.append(ReportType.page).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		sb.append(IpuCount.formatTime(startTime)).append("###");
		sb.append(duration).append("###");
		sb.append(pageAction).append("###");
		sb.append(params).append("###");
		sb.append("无").append("###");//data sum
		sb.append(status).append("###");//status
		appendExceptionInfo(sb,e);
		return sb.toString();
	}

	/**
	 * 崩溃信息
	 * @param e
	 * @param devinfo
	 * @return 崩溃信息
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getCrashInfo(Throwable e,String devinfo) throws PackageManager.NameNotFoundException{
		StringBuilder sb = new StringBuilder();
		sb.append(ReportType.crash).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		// Crash records do not use appendExceptionInfo. The Throwable's class, top-frame class and
		// method, and message are written directly, and a null e writes the text "null" in each of
		// these fields.
		sb.append(DeviceInfo.getInstance().getCrashData()).append("###");
		// Class.toString prefixes "class ", so this field reads like "class
		// java.lang.NullPointerException", unlike the bare name written by appendExceptionInfo.
		sb.append(e == null?null:e.getClass().toString()).append("###");
		sb.append(e == null?null:e.getStackTrace()[0].getClassName()).append("###");
		sb.append(e == null?null:e.getStackTrace()[0].getMethodName()).append("###");
		sb.append(e == null?null:e.getMessage()).append("###");
		// The last field has no trailing delimiter, unlike most other record types.
		sb.append(devinfo);//devinfo
		return sb.toString();
	}

	public static String getOperInfo(String operType, String operName, int status, Exception e) throws PackageManager.NameNotFoundException{
		StringBuilder sb = new StringBuilder();
		sb.append(ReportType.oper).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		sb.append(operType).append("###");
		sb.append(operName).append("###");
		sb.append(status).append("###");//status
		// In oper records the exception fields come before the two placeholder fields; in plugin,
		// data and page records they come last.
		appendExceptionInfo(sb,e);
		sb.append("无").append("###");//data sum
		sb.append("无").append("###");//extension
		return sb.toString();
	}
	
	/**
	 * 独立的设备信息
	 * @return 设备信息
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getGeneralInfo(String extension) throws PackageManager.NameNotFoundException{
		// Gathered first, so a NameNotFoundException from the app-name lookup aborts the whole
		// record.
		String staticInfo = getStaticInfo();
		StringBuilder sb = new StringBuilder();
		sb.append(ReportType.device).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		sb.append(staticInfo).append("###");
		// A null extension is left out entirely rather than written as "null", so the record then
		// ends after the static info.
		if(extension!=null){
		    sb.append(extension).append("###");
		}
		return sb.toString();
	}

	/**
	 * 埋点自定义数据
	 * @param extension
	 * @return 自定义埋点信息
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getCustomInfo(String extension) throws PackageManager.NameNotFoundException{
		StringBuilder sb=new StringBuilder();
		sb.append(ReportType.custom).append("###");
		sb.append(getLogKey()).append("###");
		sb.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
		// No trailing delimiter here; a null extension is appended as the text "null".
		sb.append(extension);
		return sb.toString();
	}
	
	/**
	 * 设备信息为几个部分拼在一起
	 * @return 拼接后的设备信息
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getStaticInfo() throws PackageManager.NameNotFoundException{
		// Each part may itself contain ###. The app part has three fields and the sim/net part has
		// three, so a device record holds more fields than the four appended here.
		String appInfo = AppInfo.getInstance().getAppInfo();
		String deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
		String simandnetInfo = SimAndNetInfo.getInstance().getSimAndNetInfo();
		String locateInfo = LocateInfoUtil.getInstance().getLocationInfo();
		StringBuilder sb = new StringBuilder();
		sb.append(appInfo).append("###");
		sb.append(deviceInfo).append("###");
		sb.append(simandnetInfo).append("###");
		sb.append(locateInfo);
		return sb.toString();
	}
	
	/**
	 * Integer codes written as the first field of every record and used by getReportFileName to
	 * choose a file.
	 */
	public static class ReportType{
		public final static int oper = 0;
		public final static int plugin = 1;
		public final static int page = 2;
		public final static int data = 3;
		public final static int crash = 4;
		public final static int device = 5;
		public final static int custom =6;

		/**
		 * 获得本地log目录下的文件名称.
		 * @throws IOException 
		 * 
		 */
		public static String[] getLogFiles() throws IOException{
			//文件预定义名字
			String direction = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount");
			// File.list returns null when the path is not a directory or cannot be read.
			File file =FileUtil.getFile(direction);
			return file.list();
		}

		public static String getReportFileName(int reportType){
			// The fallback name, used for custom (6) and for any code not listed.
			String fileName = "COUNT_LOG";
			switch(reportType){
			case plugin:
				fileName="PLUGIN_COUNT_LOG";
				break;
			case page:
				fileName="PAGE_COUNT_LOG";
				break;
			case data:
				fileName="DATA_COUNT_LOG";
				break;
			case crash:
				fileName="CRASH_COUNT_LOG";
				break;
			case oper:
				fileName ="OPERATION_LOG";
				break;
			case device:
				fileName="DEVICE_COUNT_LOG";
				break;
			}
			return fileName;
		}
	}
	
	/**
	 * add异常信息
	 * @param sf
	 * @param e
	 * @return 追加了异常信息的sf
	 */
	private static StringBuilder appendExceptionInfo(StringBuilder sf, Exception e){
		// All three fields are appended even without an exception, so every record of a type has
		// the same field count; a null e gives "null###null###null###".
		String eName = null;
		String eClass = null;
		String eMethod = null;
		if(e!=null){
			eName = e.getClass().getName();
			StackTraceElement topFrame = e.getStackTrace()[0];
			eClass = topFrame.getClassName();
			eMethod = topFrame.getMethodName();
		}
		sf.append(eName).append("###");
		sf.append(eClass).append("###");
		sf.append(eMethod).append("###");
		return sf;
	}
	
}
