// Stand-in for RePlugin (not served): installs a plugin file (a jar of classes, as the JVM cannot read dex)
// under its file name and starts its activities from the host with the classes of that file.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public class RePlugin {

    private static final Map<String, PluginInfo> installed = new HashMap<String, PluginInfo>();

    /** Installs the plugin file; null when it is no plugin. */
    public static PluginInfo install(String path) {
        File file = new File(path);
        try {
            new ZipFile(file).close();
            String name = file.getName().substring(0, file.getName().indexOf('.'));
            PluginInfo info = new PluginInfo(name,
                    new URLClassLoader(new URL[] { file.toURI().toURL() }, RePlugin.class.getClassLoader()));
            installed.put(name, info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts the activity that the intent's component names in an installed plugin. */
    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        PluginInfo info = installed.get(intent.getComponent().getPackageName());
        if (info == null) {
            return false;
        }
        try {
            Intent start = new Intent(intent).setClass(activity, info.getClassLoader().loadClass(intent.getComponent().getClassName()));
            activity.startActivityForResult(start, requestCode, options);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
