/*
 * Runs plugin actions that no static mapping knows, so DynamicPluginManager fetches the plugin
 * list from plugin_manager_url and downloads the named plugin file from a BusinessServer started
 * for each test. The first test expects one download followed by reuse of the recorded copy. The
 * second expects a callback error and a closed dialog when no list is served. The third expects
 * one download each for loadPlugin and downloadAllPlugins. Setup sets the URL in the static config
 * map and clears the registered dynamic plugins; teardown removes the URL and stops the server.
 */
package com.ai.ipu.mobile.dynamic;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.test.Host;
import com.ai.ipu.mobile.test.JsBridge;
import com.ai.ipu.mobile.test.PluginFile;
import com.jalnovia.skymarketing.BrowserActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicPluginManagerTest {

    private static final String MANAGER_URL = "http://127.0.0.1:8686/pluginmanager";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BusinessServer server;
    /**
     * This is MobileConfig's live static configMap, so edits here change what the app reads.
     */
    private Map<String, String> settings;

    /** The class that the downloaded plugin file holds. */
    public static class EchoPlugin extends Plugin {
        public EchoPlugin(IIpuMobile ipumobile) {
            super(ipumobile);
        }

        /**
         * Answers the calling page with "echo " and the first argument.
         */
        public void echo(JSONArray args) throws JSONException {
            callback("echo " + args.getString(0));
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        MobileConfig config = MobileConfig.getInstance();
        Field field = MobileConfig.class.getDeclaredField("configMap");
        field.setAccessible(true);
        settings = (Map<String, String>) field.get(null);
        settings.put("plugin_manager_url", MANAGER_URL);
        // The plugin registry is static; clearing it keeps plugins from an earlier test out of
        // this one.
        DynamicPluginManager.getAllDynamicPlugins().clear();
        server = new BusinessServer(URI.create(config.getRequestUrl()), URI.create(config.getConfigValue("res_host")),
                folder.newFolder("main"), "1.0");
        server.start();
    }

    @After
    public void tearDown() {
        settings.remove("plugin_manager_url");
        // server stays null if setup failed before creating it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void anUnmappedActionRunsTheDownloadedPluginAndThenItsRecordedCopy() throws Exception {
        File plugins = folder.newFolder("plugins");
        // Packs EchoPlugin into a plugin file at the path that the list's RESOURCE_PATH names.
        PluginFile.write(new File(plugins, "echo/echo.apk"), EchoPlugin.class);
        server.servePlugins(URI.create(MANAGER_URL), plugins, new JSONArray("[{\"PLUGIN_NAME\":\"echo\","
                + "\"RESOURCE_PATH\":\"echo/echo.apk\",\"PLUGIN_CLASS\":\"" + EchoPlugin.class.getName() + "\","
                + "\"PLUGIN_METHOD\":\"echo\",\"RESOURCE_VERSION\":\"3\"}]"));
        final BrowserActivity page = JsBridge.page();

        execute(page, "echo", "['hi']");
        // The first call waits for the list and the download, so the answer arrives later.
        Host.until("the plugin answers", () -> callback("echo hi").equals(lastJs(page)));

        execute(page, "echo", "['again']");
        // The second call is checked at once, and the download log still holds one entry, so the
        // stored copy served this call.
        assertEquals(callback("echo again"), lastJs(page));
        assertEquals(Arrays.asList("echo/echo.apk"), server.downloads());
    }

    @Test
    public void aPluginListThatFailsToLoadAnswersTheCallbackAndClosesTheDialog() throws Exception {
        final BrowserActivity page = JsBridge.page();

        execute(page, "echo", "['hi']");
        Host.until("the error reaches the page", () -> lastJs(page) != null);
        // With no plugin list served, the error names the HTTP 404 and the list URL, which is the
        // manager URL plus /wlwdata.
        assertEquals(callback("插件配置加载异常:HTTP 404: " + MANAGER_URL + "/wlwdata"), lastJs(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadingAndDownloadingAllFetchTheNamedPluginFileWhileTheScreenStaysFree() throws Exception {
        File plugins = folder.newFolder("plugins");
        PluginFile.write(new File(plugins, "load/load.apk"), EchoPlugin.class);
        server.servePlugins(URI.create(MANAGER_URL), plugins, new JSONArray("[{\"PLUGIN_NAME\":\"load\","
                + "\"RESOURCE_PATH\":\"load/load.apk\",\"PLUGIN_CLASS\":\"" + EchoPlugin.class.getName() + "\","
                + "\"PLUGIN_METHOD\":\"echo\",\"RESOURCE_VERSION\":\"1\"}]"));
        BrowserActivity page = JsBridge.page();
        // Loads the plugin list before loadPlugin looks up "load".
        DynamicPluginManager.initPluginsConfig();

        assertNotNull(DynamicPluginLoadManager.loadPlugin(page, "load").getDlPluginPackage());
        DynamicPluginLoadManager.downloadAllPlugins(page);
        // The progress dialog is open while the downloads run.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Host.until("the downloads end", () -> !dialog.isShowing());
        // One download is for loadPlugin and one is for downloadAllPlugins, both of the same file.
        assertEquals(Arrays.asList("load/load.apk", "load/load.apk"), server.downloads());
    }
}
