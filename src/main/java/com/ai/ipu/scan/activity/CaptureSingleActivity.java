package com.ai.ipu.scan.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Scans one code and returns its text as the result, under "CALLBACK_RESULT".
 */
public class CaptureSingleActivity extends CaptureBaseActivity {

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        playBeepSoundAndVibrate();
        Intent resultIntent = new Intent();
        // Only the decoded text is returned; the thumbnail bitmap is dropped.
        resultIntent.putExtra("CALLBACK_RESULT", rawResult.getText());
        setResult(RESULT_OK, resultIntent);
        // Finishing pauses the activity, and onPause stops the decoder.
        finish();
    }
}
