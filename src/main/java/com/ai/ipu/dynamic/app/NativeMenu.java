/*
 * Holds the fixed description of one native menu that is backed by a plugin APK: where the APK
 * lives, its version, where to download it, which activity to launch and what arguments to pass.
 * NativeMenuManager reads these values to decide whether to download or reuse the APK. getIntent
 * turns the static params map and the dyParam text into two Bundles of string extras on a fresh
 * Intent.
 */
package com.ai.ipu.dynamic.app;

import android.content.Intent;
import android.os.Bundle;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.util.Iterator;

public class NativeMenu {
    private String name;
    private String apkPath;
    /**
     * NativeMenuManager compares this with the version stored under the menu name to decide
     * whether the APK must be fetched again.
     */
    private String version;
    private String downloadUrl;
    /**
     * May be null, in which case NativeMenuManager launches the plugin's main activity.
     */
    private String targetActivity;
    /**
     * Text that getIntent parses with the DataMap constructor; null means no dyParams extra is
     * added.
     */
    private String dyParam;
    private IData params;

    public NativeMenu(String name, String apkPath, String version, String downloadUrl, String targetActivity, String dyParam, IData params) {
        this.name = name;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.targetActivity = targetActivity;
        this.dyParam = dyParam;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTargetActivity() {
        return targetActivity;
    }

    public String getDyParam() {
        return dyParam;
    }

    /**
     * 返回启动组件所需的参数
     */
    public Intent getIntent() {
        // Each extra is added only when its source is non-null, so a menu with neither params nor
        // dyParam gets an Intent with no extras.
        Intent intent = new Intent();

        // 静态参数设置
        if (params != null) {
            Iterator<String> paramIt = params.keySet().iterator();
            Bundle bundleParams = new Bundle();
            while (paramIt.hasNext()) {
                String key = paramIt.next();
                // Values are read with getString, so every entry goes into the Bundle as a string.
                bundleParams.putString(key, params.getString(key));
            }
            // bundleParams cannot be null at this point, so the extra is added whenever params is
            // non-null, even for an empty map.
            if (bundleParams != null) {
                intent.putExtra("params", bundleParams);
            }
        }

        // 动态参数设置
        if (dyParam != null) {
            // The dynamic values are parsed again on every call, so each Intent gets its own
            // Bundle.
            IData dyParams = new DataMap(dyParam);
            Iterator<String> dyparamIt = dyParams.keySet().iterator();
            Bundle bundleDyparams = new Bundle();
            while (dyparamIt.hasNext()) {
                String key = dyparamIt.next();
                bundleDyparams.putString(key, dyParams.getString(key));
            }
            if (bundleDyparams != null) {
                intent.putExtra("dyParams", bundleDyparams);
            }
        }

        return intent;
    }
}
