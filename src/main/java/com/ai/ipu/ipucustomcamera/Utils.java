/*
 * Static helpers that shrink a Bitmap's JPEG encoding under a byte limit by stepping quality down
 * from 100. If the result falls to minFileSize or below, they nudge quality back up. One overload
 * returns a bitmap decoded from the chosen JPEG bytes. The other writes the JPEG straight into a
 * stream that the caller owns.
 */
package com.ai.ipu.ipucustomcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * @ClassName Utils
 * @Description utils
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * 文件下限值
     */
    public static final long minFileSize = 100 * 1024L;

    /**
     * 按JPEG质量压缩图片，使其大小不超过指定值
     *
     * @param bitmap
     * @param maxFileSize
     */
    public static Bitmap compressBmpFileSize(Bitmap bitmap, long maxFileSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Precondition: maxFileSize must be reachable at quality 0 or above, because each pass
        // lowers quality by 10 and Bitmap.compress rejects a negative quality.
        int compressRate = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
        while (baos.size() > maxFileSize) {
            baos.reset();
            compressRate -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
        }
        Log.d(TAG, "compressRate:" + compressRate);
        //如果图片太小，把图片质量适当调高
        if (compressRate != 100) {
            if (baos.size() <= minFileSize) {
                Log.d(TAG, "file size " + baos.size() + " is less than " + minFileSize);
                compressRate += 10;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm);
        }
        return bitmap;
    }

    public static void compressBmpFileSize(Bitmap bitmap, long maxFileSize, BufferedOutputStream bufferedOutputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int compressRate = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
        while (baos.size() > maxFileSize) {
            baos.reset();
            compressRate -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
        }
        // Quality climbs in steps of 2, capped at 100, until the size passes minFileSize; only the
        // lower bound is checked here, so the final size can exceed maxFileSize.
        while (compressRate < 100 && (baos.size() <= minFileSize)) {
            baos.reset();
            compressRate = Math.min(100, compressRate + 2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
        }
        Log.d(TAG, "compressRate:" + compressRate + ",bitmap.size:" + baos.size());
        // Encodes once more at the chosen quality into the caller's stream; the stream is neither
        // flushed nor closed here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, bufferedOutputStream);
    }

}
