/*
 * Drives the QR plugin through the page's JS bridge. createQrCode is checked by decoding the
 * returned PNG with ZXing. The two scan actions start a capture screen for a result; the test
 * builds that screen from the recorded intent, feeds its camera NV21 preview frames holding codes
 * drawn by EncodingHandler, then hands the screen's result back to the page and compares the
 * callback script.
 */
package com.ai.ipu.scan.func;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.ai.ipu.mobile.test.Host;
import com.ai.ipu.mobile.test.JsBridge;
import com.ai.ipu.scan.R;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.encoding.EncodingHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalnovia.skymarketing.BrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QR plugin from the page: the scan screens read frames of Robolectric's camera, which shows QR codes
 * made by the plugin's own encoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpuScanTest {

    /**
     * Built afresh before each test by JsBridge.page().
     */
    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        page = JsBridge.page();
    }

    @Test
    public void createQrCodeAnswersAnImageThatReadsAsTheContent() throws Exception {
        execute(page, "createQrCode", "[\"https://example.org/q?id=7\"]");

        String js = lastJs(page);
        // The callback script wraps the escaped data in ('...'); the base64 text lies between
        // those quotes, and each %3D is turned back into the = padding before decoding.
        String base64 = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")).replace("%3D", "=");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The code is expected 350 pixels wide; its 350×350 ARGB pixels go straight into
        // RGBLuminanceSource for reading.
        assertEquals(350, image.getWidth());
        int[] pixels = new int[350 * 350];
        image.getPixels(pixels, 0, 350, 0, 0, 350, 350);
        assertEquals("https://example.org/q?id=7", new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(350, 350, pixels)))).getText());
    }

    @Test
    public void scanSingleAnswersTheCodeBeforeTheCamera() throws Exception {
        execute(page, "scanSingle", "[]");
        // Robolectric only records the started screen, so the test builds CaptureSingleActivity
        // itself from that request.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        CaptureSingleActivity scan = Robolectric.buildActivity(CaptureSingleActivity.class, request).setup().get();

        show(camera(scan), "N0.1-单");
        // Decoding runs on the screen's own threads; Host.until idles the main looper while it
        // waits for the screen to finish.
        Host.until("the scan ends", scan::isFinishing);

        // Delivering the scan's result to the page makes the plugin run the callback script read
        // below.
        shadowOf(page).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(callback("N0.1-单"), lastJs(page));
    }

    @Test
    public void scanMultipleAnswersTheDistinctCodesNewestFirst() throws Exception {
        execute(page, "scanMultiple", "[]");
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        CaptureMultipleActivity scan = Robolectric.buildActivity(CaptureMultipleActivity.class, request).setup().get();
        ListView list = scan.findViewById(R.id.list_scan_result);
        Camera camera = camera(scan);

        show(camera, "c1");
        // Each wait lasts until the decoded code reaches the list through the main looper.
        Host.until("c1 is listed", () -> list.getAdapter().getCount() == 1);
        show(camera, "c2");
        Host.until("c2 is listed", () -> list.getAdapter().getCount() == 2);
        // Showing c1 again is a duplicate, so the screen shows a dialog instead of adding a third
        // row.
        show(camera, "c1");
        Host.until("the duplicate is told", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("扫描结果已添加", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button the list still holds the two distinct codes.
        assertEquals(2, list.getAdapter().getCount());
        scan.findViewById(R.id.btn_call_result).performClick();

        shadowOf(page).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The codes come back newest first, c2 then c1.
        assertEquals(callback("[c2, c1]"), lastJs(page));
    }

    /** The preview surface comes up, as on a device, and the screen opens its camera. */
    private static Camera camera(Activity scan) {
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // A copy is iterated so that a callback which adds or removes callbacks does not disturb
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The surface callbacks opened the camera; the test reads it from the CameraManager
        // singleton's field.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /** One NV21 preview frame of a QR code of text on white, centred. */
    private static void show(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = EncodingHandler.createQRCode(text, 300);
        // NV21 holds width×height luminance bytes then width×height/2 colour bytes; a 640×480
        // preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xff makes every luminance byte white around the code.
        Arrays.fill(frame, (byte) 0xff);
        // Centres the 300-pixel code, e.g. (640 − 300) / 2 = 170 for a 640-wide preview; the
        // preview must be at least 300 on each side.
        int left = (size.width - 300) / 2;
        int top = (size.height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The low byte of an ARGB pixel is its blue level, which for this black-and-white
                // code is its grey level: black gives 0, white 0xff.
                frame[(top + y) * size.width + left + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        // Hands the frame to the preview callback the screen registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
