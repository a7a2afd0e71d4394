/*
 * Plugin that opens single or continuous scan screens and turns text into a QR code. The scan
 * methods record which mode was started before launching the activity. onActivityResult reads that
 * mode to decide how to handle the returned intent, and both modes pass the CALLBACK_RESULT string
 * back through callback. QR creation needs no activity and calls back at once with the bitmap
 * converted to a string.
 */
package com.bridavex.scan.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.bridavex.scan.activity.CaptureMultipleActivity;
import com.bridavex.scan.activity.CaptureSingleActivity;
import com.bridavex.scan.encoding.EncodingHandler;
import com.sylaza.mobile.frame.IWadeMobile;
import com.sylaza.mobile.frame.plugin.Plugin;
import com.sylaza.mobile.util.MobileGraphics;

import org.json.JSONArray;
import org.json.JSONException;

public class IpuScan extends Plugin {

	/**
	 * 扫描结果
	 */
	private String scanResult;

	/**
	 * Set by the scan methods and read in onActivityResult. That method ignores the request code
	 * because both launches use 0.
	 */
	private ScanStyle scanStyle;

	private enum ScanStyle {
		single, multiple, createQrCode
	}

	public IpuScan(IWadeMobile wademobile) {
		super(wademobile);
	}

	/**
	 * 单一扫描
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void scanSingle(JSONArray param) throws Exception {
		scanSingle();
	}

	/**
	 * 单一扫描
	 */
	public void scanSingle() {
		scanStyle = ScanStyle.single;
		Intent intent = new Intent(context, CaptureSingleActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 连续扫描
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void scanMultiple(JSONArray param) throws Exception {
		scanMultiple();
	}

	/**
	 * 连续扫描
	 */
	public void scanMultiple() {
		scanStyle = ScanStyle.multiple;
		Intent intent = new Intent(context, CaptureMultipleActivity.class);
		startActivityForResult(intent, 0);
	}

	public void createQrCode(JSONArray param) throws JSONException, WriterException {
		String contentString = param.getString(0); // 二维码的内容
		// Nothing is called back when isNull reports the content as null.
		if (!isNull(contentString)) {
			// 350 is passed as the size argument of the generated QR image.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
			String outString = MobileGraphics.bitmapToString(qrCodeBitmap);
			callback(outString);
		}
	}

	// 当Push返回到父页面时此方法被调用
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// 处理扫描结果
		if (resultCode == Activity.RESULT_OK) {
			switch (scanStyle) {
			case single:
				scanResult = intent.getExtras().getString("CALLBACK_RESULT");
				callback(scanResult);
				break;
			case multiple:
				// In multiple mode this string is the collected list in its toString form, newest
				// code first.
				scanResult = intent.getExtras().getString("CALLBACK_RESULT");
				callback(scanResult);
				break;
			default:
				break;
			}
		}
	}

}
