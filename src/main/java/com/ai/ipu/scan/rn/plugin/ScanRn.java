/*
 * React Native plugin that opens the single or continuous scan activity for a result and passes
 * the returned intent extra to the inherited callback. It also encodes a string into a QR bitmap
 * and returns that bitmap as a string. Each request code sent by a scan method is matched again in
 * onActivityResult, which must receive the same code in order to reply.
 */
package com.ai.ipu.scan.rn.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ai.ipu.mobile.rn.plugin.RnPlugin;
import com.ai.ipu.mobile.ui.image.MobileGraphics;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.encoding.EncodingHandler;
import com.ai.ipu.scan.rn.Constant;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.google.zxing.WriterException;

public class ScanRn extends RnPlugin {
    private static final String TAG = ScanRn.class.getName();
    private String scan_result;

    public ScanRn(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    // 扫一扫
    public void scanSingle(ReadableArray params) {
        Intent intent = new Intent();
        intent.setClass(getRnContext(), CaptureSingleActivity.class);
        startActivityForResult(intent, Constant.REQ_SINGLE);
    }

    // 多重扫描
    public void scanMult(ReadableArray params) {
        Intent intent = new Intent();
        intent.setClass(getRnContext(), CaptureMultipleActivity.class);
        startActivityForResult(intent, Constant.REQ_MULT);
    }

    // 生成二维码图片
    public void createQR(ReadableArray params) throws WriterException {
        String url = params.getString(0);
        if (!isNull(url)) {
            try {
                Bitmap bm = EncodingHandler.createQRCode(url, 350);
                String outString = MobileGraphics.bitmapToString(bm);
                String err = null;
                // When conversion yields no string, the error slot becomes non-null, so the JS
                // side sees a failure instead of a null error with no data.
                if (isNull(outString)) {
                    err = "";
                }
                callback.invoke(err, outString);
            } catch (Exception e) {
                // Encoding or conversion failures go through the same callback, with the exception
                // text as the error and null data.
                callback.invoke(e.toString(), null);
            }
        } else {
            callback.invoke("生成二维码参数不能为空", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取扫描界面的返回
        if (resultCode == Activity.RESULT_OK) {
            String error = null;
            switch (requestCode) {
                // 获取扫一扫结果
                case Constant.REQ_SINGLE:
                    // A missing result extra produces the error message, and the null result is
                    // still passed as the second argument.
                    scan_result = data.getStringExtra(Constant.RESULT_SCAN_SINGLE);
                    if (isNull(scan_result)) {
                        error = "扫码失败！";
                    }
                    callback.invoke(error, scan_result);
                    break;
                // 获取连扫结果集
                case Constant.REQ_MULT:
                    scan_result = data.getStringExtra(Constant.RESULT_SCAN_MULT);
                    if (isNull(scan_result)) {
                        error = "扫码失败！";
                    }
                    callback.invoke(error, scan_result);
                    break;

                default:
                    break;

            }

        }
    }
}
