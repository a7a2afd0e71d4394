/*
 * Encodes bitmaps to Base64 and computes a power-of-two or multiple-of-eight decode sample size
 * from the image bounds and the caller's size limits.
 */
package com.ai.ipu.mobile.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：Bitmap转Base64、计算解码采样率
 */
public class MobileGraphics {

    /**
     * Bitmap压缩后转Base64字符串（无"data:"前缀、不换行）；带透明通道的压成PNG，其余压成JPEG
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 affects only JPEG; PNG is lossless and ignores it.
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 计算BitmapFactory.Options.inSampleSize：options须已用inJustDecodeBounds取得outWidth/outHeight；
     * minSideLength为解码后最短边下限，maxNumOfPixels为解码后像素上限，-1表示不限
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            // 8以内取不小于initialSize的2的幂
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Above 8, the size is rounded up to a multiple of 8. For example, initialSize 5 gives
            // 8, 9 gives 16, and 17 gives 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest ratio that keeps the pixel count within maxNumOfPixels. For
        // example, 4000x3000 with a limit of 1000000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest ratio that keeps both sides at least minSideLength, or 128
        // with no limit. For example, 4000x3000 with 500 gives min(8, 6) = 6.
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
