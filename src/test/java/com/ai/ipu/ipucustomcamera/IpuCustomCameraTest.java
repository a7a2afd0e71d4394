/*
 * Runs the page's ID photo actions from call to answer. execute starts the photo screen for a
 * result. shoot plays that screen through surface creation, a shot and a confirm, and returns its
 * result to the page. answer reads the text the page's callback received from the last JavaScript
 * run. setUp first gives the shadow camera one back sensor with sizes and a focus mode.
 */
package com.ai.ipu.ipucustomcamera;

import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ai.ipu.ipucustomcamera.activity.TakePhotoActivity;
import com.ai.ipu.mobile.test.JsBridge;
import com.jalnovia.skymarketing.BrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The ID photo plugin from the page: the photo screen runs on Robolectric's camera, which delivers a
 * 1280x960 JPEG as the shot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpuCustomCameraTest {

    /**
     * Page activity from JsBridge on which actions run and whose last JavaScript call is read.
     */
    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        page = JsBridge.page();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        // Pictures come only at 1280x960, the size of the JPEG that jpeg() builds; the preview
        // also offers 640x480.
        parameters.set("preview-size-values", "640x480,1280x960");
        parameters.set("picture-size-values", "1280x960");
        parameters.set("focus-mode-values", "auto");
        device.release();
    }

    @Test
    public void getIdentifyPhotoAnswersTheIdCardShotAsADataUrlAndKeepsNoFile() throws Exception {
        // execute starts the photo screen for a result; the answer is read only after shoot hands
        // the screen's result back.
        execute(page, "getIdentifyPhoto", "[1, 1]");
        String path = shoot();

        String answer = answer();
        assertTrue(answer.startsWith("data:image/jpg;base64,"));
        // The JPEG bytes are the Base64 text after the fixed data URL prefix.
        byte[] jpeg = Base64.decode(answer.substring("data:image/jpg;base64,".length()), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The ID card frame turns the back camera's 90 degree shot back by 90: 800x600 as taken
        assertEquals(800, photo.getWidth());
        assertEquals(600, photo.getHeight());
        // 153600 bytes is 150 KB, the largest answer the test allows.
        assertTrue(jpeg.length <= 153600);
        // The shot's file must be gone once its data is in the answer.
        assertFalse(new File(path).exists());
    }

    @Test
    public void getIdentifyPhotoWithOrientationAnswersAThumbnailAndThePathOfTheTurnedShot() throws Exception {
        execute(page, "getIdentifyPhotoWithOrientation", "[0, 2, 2]");
        String path = shoot();

        // This action answers with JSON text holding the saved path and a thumbnail.
        JSONObject answer = new JSONObject(answer());
        assertEquals(path, answer.getString("path"));
        assertTrue(answer.getString("thumbnail").startsWith("data:image/jpg;base64,"));
        Bitmap photo = BitmapFactory.decodeFile(path);
        // Read back from disk, the kept photo is 600 wide and 800 high, portrait where the ID card
        // answer is 800x600.
        assertEquals(600, photo.getWidth());
        assertEquals(800, photo.getHeight());
    }

    @Test
    public void aShotThatCannotBeDecodedAnswersItsPathWithoutAThumbnail() throws Exception {
        execute(page, "getIdentifyPhotoWithOrientation", "[0, 2, 2]");
        // The photo screen is never run, so nothing is written at EXTRA_PATH.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        // The screen is confirmed, but no photo could be written at the path
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent());

        JSONObject answer = new JSONObject(answer());
        assertEquals(request.getStringExtra(TakePhotoActivity.EXTRA_PATH), answer.getString("path"));
        assertTrue(answer.isNull("thumbnail"));
    }

    @Test
    public void aShotWhoseFolderCannotBeMadeLeavesTheScreenToTakeItAgain() throws Exception {
        // createTempFile makes a plain file, so a path below it has a parent folder that cannot be
        // created.
        File notAFolder = File.createTempFile("photos", null);
        Intent request = new Intent().putExtra(TakePhotoActivity.EXTRA_PATH, new File(notAFolder, "shot.jpg").getPath());
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class, request).setup().get();

        screen.onPictureTaken(jpeg(), null);

        // The try-again control must be shown after the save fails.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.try_again).getVisibility());
        notAFolder.delete();
    }

    /** Opens the photo screen, takes a shot with the camera, confirms it; returns the photo's path. */
    private String shoot() throws Exception {
        // The page started the photo screen for a result; that intent, which carries the target
        // path, builds the screen.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class, request).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // A copy is walked, so a callback that changes the holder's list during surfaceCreated
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Robolectric's camera hands takePicture an empty JPEG, so the shot arrives as from a device
        screen.onPictureTaken(jpeg(), null);
        // Clicking upload confirms the shot and sets the screen's result.
        screen.findViewById(R.id.upload).performClick();

        // The screen's result code and intent are delivered to the page as if the screen had
        // finished.
        shadowOf(page).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return request.getStringExtra(TakePhotoActivity.EXTRA_PATH);
    }

    /** A 1280x960 JPEG as the camera delivers it. */
    private static byte[] jpeg() {
        Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** The text that the page's callback gets, unescaped as the page does. */
    private String answer() {
        String js = lastJs(page);
        // The page's call has the form f('text'). Between (' and the last ') the text is escaped:
        // %uXXXX for a UTF-16 code unit and %XX for a code below 256.
        Matcher escaped = Pattern.compile("%u([0-9A-F]{4})|%([0-9A-F]{2})")
                .matcher(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")));
        StringBuilder text = new StringBuilder();
        while (escaped.find()) {
            // Group 1 holds the four digits after %u and group 2 the two after %, so %u0041 and
            // %41 both give A, and %20 gives a space.
            String hex = escaped.group(1) != null ? escaped.group(1) : escaped.group(2);
            // quoteReplacement keeps a decoded $ or backslash from being read as a group
            // reference.
            escaped.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(hex, 16))));
        }
        return escaped.appendTail(text).toString();
    }
}
