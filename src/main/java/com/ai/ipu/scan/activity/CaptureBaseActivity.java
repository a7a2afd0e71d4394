/*
 * Base scan screen that joins the camera, the decode loop and the UI. onCreate sets up
 * CameraManager and wires the cancel and flashlight buttons. onResume opens the camera once the
 * preview surface exists, either at once or from surfaceCreated, and initCamera then creates the
 * CaptureActivityHandler that starts preview and decoding. onPause stops the handler, closes the
 * camera and frees the beep player, so each resume builds them again. Decoded codes reach the
 * subclass's handleDecode on the main thread.
 */
package com.ai.ipu.scan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.decoding.CaptureActivityHandler;
import com.ai.ipu.scan.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * A scan screen: the camera preview under the viewfinder, decoding until the subclass takes a code in
 * handleDecode. A subclass may set contentView before onCreate to show its own layout, which holds the
 * same preview, viewfinder and buttons as scan_zxing_capture.
 */
public abstract class CaptureBaseActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureBaseActivity";

    protected View contentView;
    protected CaptureActivityHandler handler;
    private boolean hasSurface;
    private boolean flashlightOn;
    private MediaPlayer beepPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the layout's ViewfinderView asks
        // CameraManager.get() for the framing rect when it draws.
        CameraManager.init(getApplication());
        // A custom contentView must still hold views with the ids preview_view, viewfinder_view,
        // btn_cancel_scan and btn_flashlight, since they are looked up by id and then used.
        if (contentView == null) {
            setContentView(R.layout.scan_zxing_capture);
        } else {
            setContentView(contentView);
        }
        createviewfinderView();
        findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_flashlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's icon flips with this flag even when the camera has no torch mode
                // and setFlashlight leaves the flash as it was.
                flashlightOn = !flashlightOn;
                CameraManager.get().setFlashlight(flashlightOn);
                v.setBackgroundResource(flashlightOn ? R.drawable.scan_flashlight_on : R.drawable.scan_flashlight_off);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // If the surface lasted through the pause, the camera opens at once; otherwise initCamera
        // waits for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        beepPlayer = MediaPlayer.create(this, R.raw.beep);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            Log.e(TAG, "camera not available", e);
            finish();
            return;
        }
        // onPause sets handler to null, so each resume gets a new handler and with it a new decode
        // thread.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    protected ViewfinderView createviewfinderView() {
        return (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    /** A code was read from the camera; decoding waits until handler.restartPreviewAndDecode(). */
    public abstract void handleDecode(Result rawResult, Bitmap barcode);

    /**
     * beepPlayer is null before onResume, after onPause, or when MediaPlayer.create could not load
     * the sound; in those cases only the 200 ms vibration runs.
     */
    protected void playBeepSoundAndVibrate() {
        if (beepPlayer != null) {
            beepPlayer.start();
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
    }
}
