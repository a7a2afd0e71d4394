/*
 * Robolectric tests of the settings calls a page makes: version name, cache size, cache clearing,
 * and text size when the config forbids snippets. Each test runs a plugin action by name on a
 * fresh BrowserActivity page with a JSON argument array, then checks the JavaScript handed back
 * through lastJs or the toast shown.
 */
package com.jalnovia.skymarketing.func;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.test.JsBridge;
import com.jalnovia.skymarketing.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppMenuSettingPluginTest {

    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        page = JsBridge.page();
    }

    /**
     * Writes a file of the given number of zero bytes under the page's cache folder. Names with a
     * slash create a subfolder first.
     */
    private File cacheFile(String name, int bytes) throws Exception {
        File file = new File(page.getCacheDir(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    @Test
    public void getAppVersionAnswersTheVersionName() {
        execute(page, "getAppVersion", "[]");

        assertEquals(callback("1.0"), lastJs(page));
    }

    @Test
    public void getCacheSizeAnswersTheSizeOfTheCacheFolder() throws Exception {
        cacheFile("a.bin", 1024);
        // The file under web/ shows that files in subfolders are counted too.
        cacheFile("web/b.bin", 512);

        execute(page, "getCacheSize", "[]");

        // 1024 + 512 = 1536 bytes, and 1536 / 1024 = 1.5, formatted with two decimals as "1.50KB".
        assertEquals(callback("1.50KB"), lastJs(page));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File file = cacheFile("web/b.bin", 512);

        execute(page, "clearCache", "[]");

        assertEquals(callback("suc"), lastJs(page));
        // Both the nested file and every entry of the cache folder are gone, but the folder itself
        // remains, since list() returns an array.
        assertTrue(!file.exists() && page.getCacheDir().list().length == 0);
    }

    @Test
    public void changeTextSizeStoresNoSnippetWhenTheConfigDisallowsIt() {
        // The static configMap of MobileConfig is changed directly by reflection. Restoring it in
        // finally keeps "true" for later tests even if the call throws.
        Map<String, String> config = ReflectionHelpers.getStaticField(MobileConfig.class, "configMap");
        config.put("insertSnippet", "false");
        try {
            execute(page, "changeTextSize", "[\"l\"]");
        } finally {
            config.put("insertSnippet", "true");
        }
        assertEquals("请在mobile-config.xml中配置insertSnippet属性！", ShadowToast.getTextOfLatestToast());
        // With snippets disallowed, an empty string is stored under code_snippet rather than a
        // size snippet.
        assertEquals("", SharedPrefUtil.get("IpuSharedPre", "code_snippet"));
    }
}
