/*
 * Runs the liveness check in LivenessActivity and reports the outcome as a map: retCode "0" with
 * the img and img_best strings on success, and retCode "1" otherwise. Every returned result ends
 * in exactly one callback after the switch, which is an empty map when the request code is not
 * PAGE_INTO_LIVENESS.
 */
package com.jalnovia.skymarketing.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.megvii.livenesslib.LivenessActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAuthentication extends Plugin{
	
	private static final int PAGE_INTO_LIVENESS = 100;
	
	public FaceAuthentication(IIpuMobile wademobile) {
		super(wademobile);
		
	}
	
	public void faceAuthentication(JSONArray param)throws Exception{
		Intent intent = new Intent(this.context, LivenessActivity.class);
		startActivityForResult(intent, PAGE_INTO_LIVENESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IData data = new DataMap();
		switch (requestCode) {
		case PAGE_INTO_LIVENESS:
			if (resultCode == Activity.RESULT_OK) {
				String resultOBJ = intent.getStringExtra("result");
				String imgByte = intent.getStringExtra("img") == null ? "" : intent.getStringExtra("img");
				String imgBest = intent.getStringExtra("img_best") == null ? "" : intent.getStringExtra("img_best");
				try {
					JSONObject jsonObject = new JSONObject(resultOBJ);
					int resID = jsonObject.getInt("resultcode");

					// Success needs both resultcode 0 in the "result" JSON and a non-empty "img"
					// extra; for example, resultcode 0 with no img still gives retCode "1".
					if (!(resID == 0) || imgByte.equals("")) {
						data.put("retCode", "1");
						break;
					}
					byte[] bt = Base64.decode(imgByte, Base64.DEFAULT);
					String imgage = Base64.encodeToString(bt, Base64.DEFAULT);
					data.put("retCode", "0");
					data.put("img", imgByte);
					data.put("img_best", imgBest);
				} catch (JSONException e) {
					e.printStackTrace();
					data.put("retCode", "1");
					break;
				}
			}else {
				data.put("retCode", "1");
				break;
			}
			
			break;

		default:
			break;
		}
        callback(data.toString());
	}

}
