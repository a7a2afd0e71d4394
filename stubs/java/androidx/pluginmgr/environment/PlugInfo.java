// Stand-in for android-pluginmgr (not served): a loaded plugin file, its classes and its main activity.
package androidx.pluginmgr.environment;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

public class PlugInfo {

    private final ClassLoader classLoader;
    private final ResolveInfo mainActivity = new ResolveInfo();

    public PlugInfo(ClassLoader classLoader, String mainActivity) {
        this.classLoader = classLoader;
        this.mainActivity.activityInfo = new ActivityInfo();
        this.mainActivity.activityInfo.name = mainActivity;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public ResolveInfo getMainActivity() {
        return mainActivity;
    }
}
