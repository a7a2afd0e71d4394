/*
 * Singleton wrapping TelephonyManager and NetInfoUtil to report network type, operator names and
 * SIM details. getInstance refreshes both the context and the TelephonyManager from
 * IpuCount.getContext on each call. getSimAndNetInfo joins network type, network operator name and
 * SIM operator name with ### for the device report.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.net.NetInfoUtil;

/**
 * 手机卡和网络信息收集类<br>
 * 采集网络类型，运营商的信息<br>
 * TelephonyManager telmanager在getInstance里赋值<br>
 */
public class SimAndNetInfo{
	private static class SimInfoInstance{
		private static SimAndNetInfo instance = new SimAndNetInfo();
	}
	private SimAndNetInfo(){}
	
	public static SimAndNetInfo getInstance(){
		SimAndNetInfo info = SimInfoInstance.instance;
		info.context = IpuCount.getContext();
		info.telmanager = (TelephonyManager)info.context.getSystemService(Context.TELEPHONY_SERVICE);
		return info;
	}
	
	private TelephonyManager telmanager;
	
	private Context context;
	
	public String getImsi(){
		return telmanager.getSubscriberId();
	}
	
	public String getTel(){
		// Falls back to 无 when no line number is available; getLine1Number is called twice, once
		// for the test and once for the value.
		return telmanager.getLine1Number() != null ? telmanager.getLine1Number() : "无";
	}
	
	public String getSimOperator(){
		return telmanager.getSimOperator();
	}
	public String getSimOperatorName(){
		return telmanager.getSimOperatorName();
	}
	
	public String getNetWorkOperator(){
		return telmanager.getNetworkOperator();
	}
	
	public String getNetWorkOperatorName(){
		return telmanager.getNetworkOperatorName();
	}
	
	/**
	 * Chooses an operator name by the IMSI's leading digits. A null IMSI or an unlisted prefix
	 * returns the same "cannot query" text.
	 */
	public String getOpetatorInfo(){
		String IMSI = telmanager.getSubscriberId();
		if (IMSI == null) {
			return "无法查询运营商信息";
		}
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            return "中国移动";
        } else if (IMSI.startsWith("46001")) {
            return "中国联通";
        } else if (IMSI.startsWith("46003")) {
            return "中国电信";
        } else{
        	return "无法查询运营商信息";
        }
	}
	
	public String getNetType(){
		// Only the text of the type reported by NetInfoUtil is used.
		return NetInfoUtil.getNetType(context).getType().toString();
	}
	
	public String getSimAndNetInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append(this.getNetType()).append("###");
		sb.append(this.getNetWorkOperatorName()).append("###");
		sb.append(this.getSimOperatorName());
		return sb.toString();
	}
	
}
