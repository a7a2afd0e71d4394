/*
 * Drives the scan loop between the main thread and a separate decode thread. Each preview frame
 * goes to decodeHandler, and decode replies to this handler with decode_succeeded or
 * decode_failed. A failure asks for the next frame, while a success hands the result to the
 * activity and stops asking. A second loop refocuses the camera every 1.5 s while the state is
 * PREVIEW, and quitSynchronously ends both loops before the camera is closed.
 */
package com.ai.ipu.scan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.activity.CaptureBaseActivity;
import com.ai.ipu.scan.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runs a scan screen's capture: asks the camera for preview frames, decodes each on a decode thread,
 * and hands the first code read to the screen; the screen restarts it for the next code.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW means a frame or focus request is in flight; SUCCESS means a code was delivered and
     * decoding is paused; DONE means the handler is shut down, so late focus messages are ignored.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final CaptureBaseActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private State state;

    public CaptureActivityHandler(CaptureBaseActivity activity) {
        this.activity = activity;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
                return true;
            }
        });
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and send
        // the first frame and focus requests.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Only PREVIEW keeps the focus loop going, so it stops after a success or a shutdown,
            // and restartPreviewAndDecode starts it again.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    public void restartPreviewAndDecode() {
        // The guard stops a second frame request and a second focus loop from starting while one
        // round is still running.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        // quit stops the decode looper and join waits at most 500 ms for it; the remove calls then
        // drop replies that are already queued, so handleDecode is not called after the activity
        // pauses.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /** On the decode thread: reads a code from one YUV preview frame. */
    private void decode(byte[] data, int width, int height) {
        // The whole frame is decoded, not only the framing rect; width and height come from the
        // camera's preview size.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Message reply;
        try {
            Result result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            reply = Message.obtain(this, R.id.decode_succeeded, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            reply.setData(bundle);
        } catch (ReaderException e) {
            reply = Message.obtain(this, R.id.decode_failed);
        } finally {
            // reset runs after both success and failure, so no reader state carries over to the
            // next frame.
            multiFormatReader.reset();
        }
        reply.sendToTarget();
    }
}
