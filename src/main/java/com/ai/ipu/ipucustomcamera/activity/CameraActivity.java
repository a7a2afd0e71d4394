/*
 * Ties a camera preview to the surface's life. initSurface hooks the holder, and surfaceCreated
 * opens the camera set by setCameraId, fixes orientation and preview size, and starts the preview.
 * surfaceDestroyed stops and releases the camera, so setCameraId must be called before the surface
 * is created.
 */
package com.ai.ipu.ipucustomcamera.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ai.ipu.ipucustomcamera.R;

import java.io.IOException;
import java.util.List;

/**
 * A portrait screen that shows the preview of one camera (by id) in the layout's surface view while the
 * surface exists.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    protected static String TAG = "CameraActivity";

    protected Camera mCamera;
    protected SurfaceView mSurfaceView;
    protected SurfaceHolder mSurfaceHolder;
    private int cameraId;

    protected void initSurface() {
        // Needs a layout with R.id.surface already set, so call this after setContentView.
        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    protected void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    protected int getCameraId() {
        return cameraId;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open throws RuntimeException if the camera is busy or missing. The camera stays
        // held until surfaceDestroyed releases it.
        mCamera = Camera.open(cameraId);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "no preview display", e);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A front camera's mounting angle is negated modulo 360, so 270 gives 90, while a back
        // camera's 90 is used as is.
        mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                mSurfaceView.getWidth(), mSurfaceView.getHeight());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        mCamera.setParameters(parameters);
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The size whose height is nearest h. */
    protected Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size optimalSize = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Strict "<" keeps the first of equal candidates. Heights 720 and 1080 against h
                // 1000 give distances 280 and 80, so 1080 wins; null or empty sizes give null.
                if (optimalSize == null || Math.abs(size.height - h) < Math.abs(optimalSize.height - h)) {
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }
}
