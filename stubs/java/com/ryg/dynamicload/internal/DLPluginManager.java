// Stand-in for the dynamic-load-apk plugin framework (not served): loads the classes of a plugin file.
package com.ryg.dynamicload.internal;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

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

    /** The plugin file's classes: the JVM reads no dex, so classes not found in the host come from the file as a jar. */
    public DLPluginPackage loadApk(String dexPath) {
        final ClassLoader jar;
        try {
            jar = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, context.getClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(dexPath, e);
        }
        DexClassLoader classLoader = new DexClassLoader(dexPath, context.getDir("dex", Context.MODE_PRIVATE)
                .getAbsolutePath(), null, context.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                return jar.loadClass(name);
            }
        };
        return new DLPluginPackage(classLoader);
    }
}
