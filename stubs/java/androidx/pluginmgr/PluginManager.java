// Stand-in for android-pluginmgr (not served): loads the classes of a plugin file (a jar of classes, as the
// JVM cannot read dex) and starts a plugin activity from the host with the classes of that file.
package androidx.pluginmgr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.pluginmgr.environment.PlugInfo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {

    private static final PluginManager singleton = new PluginManager();

    public static void init(Application application) {
    }

    public static PluginManager getSingleton() {
        return singleton;
    }

    /** The plugin in the file; its main activity is the first activity class in it. */
    public Collection<PlugInfo> loadPlugin(File file) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
        String main = null;
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements() && main == null;) {
                String name = e.nextElement().getName();
                if (name.endsWith(".class")) {
                    name = name.substring(0, name.length() - 6).replace('/', '.');
                    if (Activity.class.isAssignableFrom(loader.loadClass(name))) {
                        main = name;
                    }
                }
            }
        }
        return Collections.singletonList(new PlugInfo(loader, main));
    }

    public void startActivity(Context context, PlugInfo plugInfo, String activity, Intent intent) {
        Intent start = intent == null ? new Intent() : new Intent(intent);
        try {
            start.setClass(context, plugInfo.getClassLoader().loadClass(activity));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no activity " + activity + " in the plugin", e);
        }
        context.startActivity(start);
    }
}
