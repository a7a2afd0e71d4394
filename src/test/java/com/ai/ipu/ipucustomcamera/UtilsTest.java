/*
 * Checks Utils.compressBmpFileSize on a noisy 150x150 bitmap. The size limit is one byte under
 * that bitmap's quality-100 JPEG size, and the test expects output exactly as long as the
 * quality-100 encoding.
 */
package com.ai.ipu.ipucustomcamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void compressBmpFileSizeStepsBackUpToQuality100AtMost() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise, and so every JPEG size, the same on each run; random
        // opaque colours keep the encoding large.
        Random random = new Random(7);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream best = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, best);

        // Just over the limit at 100, so it goes down to 95, then back up past 97 and 99
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedOutputStream stream = new BufferedOutputStream(out);
        Utils.compressBmpFileSize(bitmap, best.size() - 1, stream);
        // Bytes stay in the buffer until it is flushed, so out would be short without this call.
        stream.flush();

        assertEquals(best.size(), out.size());
    }
}
