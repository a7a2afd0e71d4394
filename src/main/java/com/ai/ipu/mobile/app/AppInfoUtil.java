/*
 * Reads facts about the running app and device through the context from ApplicationManager: SDK
 * level, version name, label, a storage directory and the current process name.
 */
package com.ai.ipu.mobile.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.List;

/**
 * 应用与系统信息
 */
public class AppInfoUtil {

    /**
     * 系统SDK版本号（Build.VERSION.SDK_INT）
     */
    public static int getOsVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 应用版本名（versionName）
     */
    public static String getVersionName() throws PackageManager.NameNotFoundException {
        Context context = ApplicationManager.getContext();
        // Flags 0 requests no extra package details beyond the basic info holding versionName.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 应用名称（application label）
     */
    public static String getAppName() {
        Context context = ApplicationManager.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 应用的外部存储目录，不可用时为应用内部files目录
     */
    public static String getSdcardPath() {
        Context context = ApplicationManager.getContext();
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 当前进程名，取不到时为包名
     */
    public static String getProcessName() {
        Context context = ApplicationManager.getContext();
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null. Matching by pid finds this process, and the package name, the
        // default process name, is the fallback.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
