// Stand-in for the dynamic-load-apk plugin framework (not served): loads the classes of a plugin file.
package com.ryg.dynamicload.internal;

import android.content.Context;

import dalvik.system.DexClassLoader;

public class DLPluginManager {

    private static DLPluginManager instance;

    private final Context context;

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    public DLPluginPackage loadApk(String dexPath) {
        DexClassLoader classLoader = new DexClassLoader(dexPath, context.getDir("dex", Context.MODE_PRIVATE)
                .getAbsolutePath(), null, context.getClassLoader());
        return new DLPluginPackage(classLoader);
    }
}
