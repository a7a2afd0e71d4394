// Stand-in for RePlugin (not served): an installed plugin, named after its file, with its classes.
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final String name;
    private final ClassLoader classLoader;

    public PluginInfo(String name, ClassLoader classLoader) {
        this.name = name;
        this.classLoader = classLoader;
    }

    public String getName() {
        return name;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
