/*
 * Plugin that starts a single or multiple scan activity, or encodes text into a QR code image, and
 * returns the results through callback. scanStyle records which scan was launched so
 * onActivityResult can read the CALLBACK_RESULT string from the returned intent. Both scan kinds
 * currently handle that string the same way, and both launch with request code 0.
 */
package com.ai.ipu.scan.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.image.MobileGraphics;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.encoding.EncodingHandler;

import org.json.JSONArray;

public class IpuScan extends Plugin {

	private enum ScanStyle{single,multiple,createQrCode};
	private ScanStyle scanStyle;
	private String scanResult;

	public IpuScan(IIpuMobile wademobile) {
		super(wademobile);
	}

	/**
	 * The JSONArray overloads ignore their arguments and delegate to the no-argument versions.
	 */
	public void scanSingle(JSONArray args) throws Exception {
		scanSingle();
	}
	public void scanSingle(){
		scanStyle=ScanStyle.single;
        Intent intent = new Intent(context, CaptureSingleActivity.class);
        startActivityForResult(intent, 0);	
	}
	
	public void scanMultiple(JSONArray args) throws Exception {
		scanMultiple();
	}	
	public void scanMultiple(){
		scanStyle=ScanStyle.multiple;
        Intent intent = new Intent(context, CaptureMultipleActivity.class);
        startActivityForResult(intent, 0);	
	}
	
	public void createQrCode(JSONArray args) throws Exception {
		// getString throws if args has no first element; when isNull reports the content as null,
		// no callback is sent.
		String contentString = args.getString(0);
		if (!isNull(contentString)) {
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
			// The bitmap is converted to a string by MobileGraphics before it is passed to
			// callback.
			String outString = MobileGraphics.bitmapToString(qrCodeBitmap);
			callback(outString);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		Bundle bundle =null;
		// A cancelled scan sends no callback.
		if(resultCode==Activity.RESULT_OK){
			 // scanStyle is only set by scanSingle and scanMultiple, so a result for any other
			 // request falls through to default.
			 switch (this.scanStyle) {
			 case single:
				 bundle = intent.getExtras();
				 scanResult = bundle.getString("CALLBACK_RESULT");
				 callback(scanResult);
				break;
			 case multiple:
				 bundle = intent.getExtras();
				 scanResult = bundle.getString("CALLBACK_RESULT");
				 callback(scanResult);
				break;
			 default:
				break;
			 }
		}
	}
}
