/*
 * Returns absolute paths of named storage folders and creates each folder when it is asked for.
 * getInstance makes a new object on every call, and every getter ends in getDirection, which uses
 * the app's external files dir when asked and the internal files dir otherwise.
 */
package com.ai.ipu.mobile.util;

import android.content.Context;

import java.io.File;

/**
 * 应用存储目录，取用时创建
 */
public class DirectionUtil {

    private final Context context;

    private DirectionUtil(Context context) {
        // Only the application context is kept, so an instance does not keep the calling activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static DirectionUtil getInstance(Context context) {
        return new DirectionUtil(context);
    }

    public String getAudioDirection(boolean isSdcard) {
        return getDirection(isSdcard, "audio");
    }

    public String getImageDirection(boolean isSdcard) {
        return getDirection(isSdcard, "image");
    }

    public String getDirectionInSdcard(String name) {
        return getDirection(true, name);
    }

    private String getDirection(boolean isSdcard, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable; base then falls
        // back to getFilesDir, so getImageDirection(true) can still give <filesDir>/image.
        File base = isSdcard ? context.getExternalFilesDir(null) : null;
        File dir = new File(base == null ? context.getFilesDir() : base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
