/*
 * Provides the settings-menu actions for the hybrid page, each reporting back through callback:
 * the cache size, clearing the cache, the version name, and the font size. The font size is not
 * applied at once. changeTextSize stores a script snippet in shared preferences, and it does so
 * only when the insertSnippet config value is true. Otherwise it shows a tip telling the user to
 * set that option.
 */
package com.jalnovia.skymarketing.func;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;

import org.json.JSONArray;

import java.util.Locale;

public class AppMenuSettingPlugin extends Plugin {

    public AppMenuSettingPlugin(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    /**
     * 获取缓存大小
     * 
     * @throws Exception
     */
    public void getCacheSize(JSONArray params) throws Exception {
        // The size is measured on the app's internal cache directory only, and the string
        // DataCleanManager returns is passed on unchanged.
        String cacheSize = DataCleanManager.getCacheSize(context.getCacheDir());
        callback(cacheSize);
    }

    /**
     * 清缓存
     * 
     * @throws Exception
     */
    public void clearCache(JSONArray params) throws Exception {
        // "suc" is sent once cleanInternalCache returns; if it throws, the exception propagates
        // and no callback is made.
        DataCleanManager.cleanInternalCache(context);
        callback("suc");
    }

    /**
     * 获取客户端版本号
     * 
     * @throws Exception
     */
    public void getAppVersion(JSONArray params) throws Exception {
        PackageManager manager = context.getPackageManager();
        // Only versionName is read from the PackageInfo; a missing package would throw
        // NameNotFoundException out of this method.
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        String version = info.versionName;
        callback(version);
    }

    /**
     * 设置字体大小
     * 
     * @throws Exception
     */
    public void changeTextSize(JSONArray params) throws Exception {
        // When the page passes no first argument, "m" is used as the size.
        String size = params.optString(0, "m");
        // Boolean.valueOf yields true only for the text "true", ignoring case, so a missing config
        // value falls back to "false" and takes the else branch.
        Boolean isChangeFontSize = Boolean.valueOf(MobileConfig.getInstance().getConfigValue("insertSnippet", "false"));
        if (isChangeFontSize) {
            // The snippet sets a size attribute on the html element; the size is escaped first
            // because it is placed inside a single-quoted JavaScript literal.
            SharedPrefUtil.put("IpuSharedPre", "code_snippet", "<script>document.getElementsByTagName('html')[0].setAttribute('size','" + escapeJsString(size) + "');</script>");
            HintUtil.tip(context, "设置成功，应用下次重启后生效！", Toast.LENGTH_SHORT);
        } else {
            HintUtil.tip(context, "请在mobile-config.xml中配置insertSnippet属性！", Toast.LENGTH_SHORT);
        }

    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
