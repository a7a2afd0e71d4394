// Stand-in for the dynamic-load-apk plugin framework (not served): a loaded plugin package.
package com.ryg.dynamicload.internal;

import dalvik.system.DexClassLoader;

public class DLPluginPackage {

    public DexClassLoader classLoader;

    public DLPluginPackage(DexClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
