/*
 * Launches an external site-selection app with the caller's staff and area codes, then returns the
 * chosen address to the page as a map string. selectMap first reads that app's installed
 * versionCode through getInstallAPKInfo. Below 7 it shows a download prompt; otherwise it starts
 * SelectMapActivity for a result. onActivityResult collects the returned extras and passes them to
 * callback, so the page only hears back when the activity route was taken.
 */
package com.jalnovia.skymarketing.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.util.Constant;

import org.json.JSONArray;

public class MapAddress extends Plugin {

	public MapAddress(IIpuMobile wademobile) {
		super(wademobile);
	}
	
	/**
	 * Returns the installed versionCode of packname, or 0 when the package is not found. An absent
	 * app and a versionCode of 0 therefore both come back as 0.
	 */
	private int getInstallAPKInfo(Context c , String packname) {
		PackageManager pm = c.getPackageManager();
		int versionCode = 0;
	    PackageInfo pakinfo;
		try {
			pakinfo = pm.getPackageInfo(packname,
			        PackageManager.GET_ACTIVITIES);
		
		if (pakinfo != null ) {
			versionCode = pakinfo.versionCode;
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void selectMap(JSONArray param) throws Exception {
		// These five reads use getString, which throws JSONException on a missing slot. They sit
		// outside the try, so that exception leaves selectMap instead of showing a dialog.
		String staffId = param.getString(0); // 工号
		String busType = param.getString(1); // 业务类型
		String areaId = param.getString(2); // 本地网编码
		String countyId = param.getString(3); // 区县编码
		String exchId = param.getString(4); // 数字局编码
		try{
			int currVserionCode = getInstallAPKInfo(context,"com.ztesoft.android.siteselecte");
			// A missing app reports 0, so it also falls in this range. For example, version 0 or 6
			// gets the update prompt, while 7 or higher launches the map activity.
			if ((currVserionCode < 7) && (currVserionCode >= 0)) {
				new android.app.AlertDialog.Builder(context).setTitle("提示")
				.setMessage("发现新版本,请立即下载更新?").setCancelable(false)
				.setNegativeButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("https://download.example/map-plugin");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						MapAddress.this.context.startActivity(intent);
					}
				}).setPositiveButton("取消", null).show();
			}else{
				Intent intent = new Intent();
				ComponentName comp = new ComponentName("com.ztesoft.android.siteselecte",
						"com.ztesoft.android.siteselecte.func.SelectMapActivity");
				intent.setComponent(comp);
				Bundle bundle = new Bundle();
				bundle.putString("staffId", staffId);
				bundle.putString("busType", busType);
				bundle.putString("areaId", areaId);
				bundle.putString("countyId", countyId);
				bundle.putString("exchId", exchId);
				intent.putExtras(bundle);
				// The request code is Constant.SUCCESS; onActivityResult does not check it.
				super.startActivityForResult(intent, Constant.SUCCESS);
			}
		}catch (Exception e){
			new android.app.AlertDialog.Builder(context).setTitle("提示")
			.setMessage("请先下载地图选址插件?").setCancelable(false)
			.setNegativeButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("https://download.example/map-plugin");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					MapAddress.this.context.startActivity(intent);
				}
			}).setPositiveButton("取消", null).show();
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// msgFlag carries the raw resultCode, and errmsg is present even on success, so only
		// msgFlag tells a selection from a cancel.
		IData map = new DataMap();
		map.put("msgFlag", resultCode);
		map.put("errmsg", "你没有选择任何地址!");
		if (resultCode == Activity.RESULT_OK){
			// On RESULT_OK each listed extra is copied under the same key; an extra absent from
			// the bundle is stored as null.
			Bundle bundle = data.getExtras();
			map.put("PARENT_NAME",bundle.getString("PARENT_NAME"));
			map.put("BUS_SERVICE",bundle.getString("BUS_SERVICE"));
			map.put("ADDR_CODE",bundle.getString("ADDR_CODE"));
			map.put("ADDR_NAME",bundle.getString("ADDR_NAME"));
			map.put("COUNTY_ID",bundle.getString("COUNTY_ID"));
			map.put("EXCH_CODE",bundle.getString("EXCH_CODE"));
			map.put("EXCH_NAME",bundle.getString("EXCH_NAME"));
			map.put("POS_LAT",bundle.getString("POS_LAT"));
			map.put("POS_LON",bundle.getString("POS_LON"));
			map.put("PARENT_ID",bundle.getString("PARENT_ID"));
			map.put("RESP_CODE",bundle.getString("RESP_CODE"));
			map.put("RESP_DESC",bundle.getString("RESP_DESC"));
			map.put("COUNTY_NAME",bundle.getString("COUNTY_NAME"));
			map.put("ACCESS_TYPE",bundle.getString("ACCESS_TYPE"));
			map.put("MAX_RATE",bundle.getString("MAX_RATE"));
			map.put("BLOCK_CODE",bundle.getString("BLOCK_CODE"));
			map.put("BLOCK_NAME",bundle.getString("BLOCK_NAME"));
		}
		Log.d("map", map.toString());
		callback(map.toString());
	}
}
