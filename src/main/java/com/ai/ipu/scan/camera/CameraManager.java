package com.ai.ipu.scan.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scan screens: its preview frames go to the decoder, and the framing rect (in
 * screen pixels) marks where the user holds the code.
 */
public final class CameraManager {

    /**
     * One instance per process, replaced on every init; get() returns null before the first init.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    /** Where the framing rect stands between the top (0) and the bottom (1) of the screen. */
    private float scanWindowLocation = 0.5f;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Skipped when already open, so repeated calls keep the first preview surface.
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // The scan screens are portrait
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        // Must come after openDriver; camera is null before it and after closeDriver.
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The pending frame callback is cleared first so no frame arrives after preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** The next preview frame goes to handler as message (arg1 width, arg2 height, obj the YUV data). */
    public void requestPreviewFrame(final Handler handler, final int message) {
        // One-shot: a single frame is delivered, so each next frame must be requested after
        // decoding.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Width and height are read from the preview size because the raw data carries
                // neither.
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** Focuses, then sends message to handler a little later to focus again. */
    public void requestAutoFocus(final Handler handler, final int message) {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // A refocus is scheduled whether focusing succeeded or not, 1500 ms later.
                handler.sendEmptyMessageDelayed(message, 1500L);
            }
        });
    }

    public void setFlashlight(boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Does nothing on cameras without torch mode.
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /** A square of 5/8 of the screen's shorter side, centred across, at the scan window location down. */
    public Rect getFramingRect() {
        // Computed once and cached; only setScanWindowLocation clears the cache.
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For example, on a 1080x1920 screen: side 675, left 202, top (1920 - 675) * 0.5 =
            // 622.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (int) ((metrics.heightPixels - side) * scanWindowLocation);
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public void setScanWindowLocation(float location) {
        scanWindowLocation = location;
        // Clearing the cache makes the next getFramingRect use the new location.
        framingRect = null;
    }
}
