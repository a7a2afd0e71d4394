/*
 * Robolectric tests of the page calls that open other apps. They cover an IPU sub-app fetched from
 * a local BusinessServer and shown in SubAppActivity, and native apps opened by ANDROID_TYPE 1, 2
 * or 3. They also cover openNativeActivity, OuterAppLoader downloads through DownloadManager,
 * reLogin and openRemoteURL. Apps are first described with initAppConfig. Work that runs off the
 * main thread is awaited with Host.until; started activities are read from the page's shadow, and
 * results are fed back with receiveResult so the page's callback can be checked. The server field
 * is shared by serve and tearDown.
 */
package com.jalnovia.skymarketing.func;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.dynamic.app.NativeMenu;
import com.ai.ipu.mobile.dynamic.app.NativeMenuManager;
import com.ai.ipu.mobile.dynamic.app.OuterAppLoader;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.test.Host;
import com.ai.ipu.mobile.test.JsBridge;
import com.ai.ipu.mobile.test.PluginFile;
import com.jalnovia.skymarketing.BrowserActivity;
import com.jalnovia.skymarketing.MainActivity;
import com.jalnovia.skymarketing.SubAppActivity;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class MobileOpenAppTest {

    /**
     * Base address under which the tests register the sub-app and the apk files with the server,
     * and which the app configs point to.
     */
    private static final String HOST = "http://127.0.0.1:8686";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BusinessServer server;
    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        page = JsBridge.page();
        // Registers a package with the download provider's name, so package manager lookups of
        // that name succeed during these tests.
        PackageInfo downloadProvider = new PackageInfo();
        downloadProvider.packageName = "com.android.providers.downloads";
        shadowOf(page.getPackageManager()).installPackage(downloadProvider);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The business server at the app's settings, serving no main templates. */
    private void serve() throws Exception {
        MobileConfig config = MobileConfig.getInstance();
        server = new BusinessServer(URI.create(config.getRequestUrl()), URI.create(config.getConfigValue("res_host")),
                folder.newFolder("main"), "1.0");
        server.start();
    }

    private static void write(File dir, String path, String text) throws Exception {
        // Creates any missing parent folders and writes the text as UTF-8.
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void openIpuAppShowsTheSubAppPageAndCloseIpuAppHandsItsResultBack() throws Exception {
        serve();
        File sub = folder.newFolder("sub");
        write(sub, "server-config.xml", "<server-config><config name=\"fileEncrypt\" value=\"false\"/></server-config>");
        write(sub, "server-page.xml", "<server-page><page name=\"Home\" template=\"template/home.html\" data=\"\"/></server-page>");
        write(sub, "template/home.html", "<p>子应用</p>");
        // The sub-app's request URL and resource base sit under HOST/sub. They match the host,
        // path and servlet given to initAppConfig below.
        server.serveApp(URI.create(HOST + "/sub/mobiledata"), URI.create(HOST + "/sub/res/"), sub);
        // A known resource version is set before opening the sub-app, so the last assertion can
        // show that closing it restores the main app's version.
        AppRecord.setResourceVersion("main-1");

        // The single-quoted argument is a JSON string holding an array with one type-I app.
        execute(page, "initAppConfig", "['[{\"APP_TYPE\":\"I\",\"APP_ID\":\"sub\",\"APP_REQUEST_HOST\":\"" + HOST
                + "\",\"APP_REQUEST_PATH\":\"/sub\",\"APP_REQUEST_SERVLET\":\"/mobiledata\",\"APP_PATH\":\"sub\","
                + "\"SUB_RES_HOST\":\"" + HOST + "/sub/res/\"}]']");
        execute(page, "openIpuApp", "['{\"APP_ID\":\"sub\",\"MENU_PAGE_ACTION\":\"Home\"}']");
        ShadowActivity shadow = shadowOf(page);
        // The sub-app's files are fetched before the start, so the test waits for the
        // start-for-result rather than checking at once.
        Host.until("the sub-app starts", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertTrue(server.downloads().contains("template/home.html"));

        // Built by hand from the captured intent, because Robolectric does not launch it.
        final SubAppActivity app = Robolectric.buildActivity(SubAppActivity.class, intent).setup().get();
        Host.until("the sub-app page shows", () -> app.getCurrentWebView() != null);
        assertEquals("Home", app.getCurrentWebView().getTag());
        assertTrue(shadowOf(app.getCurrentWebView()).getLastLoadDataWithBaseURL().data.contains("子应用"));

        // closeIpuApp finishes the sub-app with "done". That result goes back to the page's
        // callback.
        execute(app, "closeIpuApp", "['done']");
        assertTrue(app.isFinishing());
        shadow.receiveResult(intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        assertEquals(callback("done"), lastJs(page));
        assertEquals("main-1", AppRecord.getResourceVersion());
    }

    /** An installable app, nat.apk (a jar holding PluginScreen), served under /apps/ and configured as app "nat". */
    private void serveNativeApp() throws Exception {
        serve();
        File apps = folder.newFolder("apps");
        // PluginFile writes nat.apk holding the PluginScreen class, and the server offers it under
        // /apps/.
        PluginFile.write(new File(apps, "nat.apk"), PluginScreen.class);
        server.serveFiles(URI.create(HOST + "/apps/"), apps);
        // A type-N app whose package name, download URL and version the openNativeApp tests rely
        // on.
        execute(page, "initAppConfig", "['[{\"APP_TYPE\":\"N\",\"APP_ID\":\"nat\",\"ANDROID_PACKAGE_NAME\":\"com.example.nat\","
                + "\"ANDROID_DOWNLOAD_URL\":\"" + HOST + "/apps/nat.apk\",\"ANDROID_APP_VERSION\":\"2\"}]']");
    }

    private static String nativeApp(int type, String mainClass) {
        // Builds the openNativeApp argument. With a null mainClass the MENU_ANDROID_MAIN_CLASS key
        // is left out entirely.
        return "['{\"APP_ID\":\"nat\",\"ACCOUNT\":\"u1\",\"TOKEN_ID\":\"t1\",\"ANDROID_TYPE\":" + type
                + (mainClass == null ? "" : ",\"MENU_ANDROID_MAIN_CLASS\":\"" + mainClass + "\"") + "}']";
    }

    /**
     * An empty activity class placed in the plugin apk, so a started component can be compared by
     * class name.
     */
    public static class PluginScreen extends Activity {
    }

    @Test
    public void openNativeAppType1InstallsTheDownloadThenLaunchesTheInstalledApp() throws Exception {
        serveNativeApp();
        ShadowActivity shadow = shadowOf(page);

        // The package is not installed yet, so the first call downloads the apk and opens the
        // installer.
        execute(page, "openNativeApp", nativeApp(1, "com.example.nat.Main"));
        Host.until("the installer opens", () -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The apk is handed to the installer as a content URI whose authority equals the app's
        // package name.
        assertEquals(page.getPackageName(), install.getData().getAuthority());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.nat";
        // Once the package manager reports the package, the same call launches it instead of
        // downloading.
        shadowOf(page.getPackageManager()).installPackage(installed);
        execute(page, "openNativeApp", nativeApp(1, "com.example.nat.Main"));
        ShadowActivity.IntentForResult launch = shadow.getNextStartedActivityForResult();
        assertEquals(101, launch.requestCode);
        assertEquals("com.example.nat.Main", launch.intent.getComponent().getClassName());
        assertEquals("u1", launch.intent.getBundleExtra("NATIVE_MENU_BUNDLE").getString("ACCOUNT"));
        // Across both calls the apk was downloaded only once.
        assertEquals(Arrays.asList("nat.apk"), server.downloads());
        // The launched app's NATIVE_MENU_CALLBACK_RESULT extra is what the page's callback
        // receives.
        shadow.receiveResult(launch.intent, Activity.RESULT_OK, new Intent().putExtra("NATIVE_MENU_CALLBACK_RESULT", "paid"));
        assertEquals(callback("paid"), lastJs(page));
    }

    @Test
    public void openNativeAppType2LoadsTheApkAsAPluginAndStartsItsMainActivity() throws Exception {
        serveNativeApp();

        // Type 2 names no main class here; the started activity is PluginScreen, the activity the
        // apk holds.
        execute(page, "openNativeApp", nativeApp(2, null));
        Host.until("the plugin screen starts", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PluginScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("t1", started.getStringExtra("TOKEN_ID"));
    }

    @Test
    public void openNativeActivityLoadsTheGivenApkAndStartsTheGivenActivity() throws Exception {
        serveNativeApp();

        // The first argument is 'dyn'. The second names an apk, the served nat.apk URL, a version
        // and PluginScreen as the activity to start.
        execute(page, "openNativeActivity", "['dyn','{\"APK_NAME\":\"dyn.apk\",\"DOWNLOAD_URL\":\""
                + HOST + "/apps/nat.apk\",\"VERSION\":\"1\",\"ACTIVITY_NAME\":\""
                + PluginScreen.class.getName() + "\"}']");
        Host.until("the plugin screen starts", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(PluginScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openNativeAppType3InstallsTheApkWithRePluginAndStartsItForAResult() throws Exception {
        serveNativeApp();

        // Type 3 starts the plugin activity for a result with request code 103, where type 1 uses
        // 101.
        execute(page, "openNativeApp", nativeApp(3, PluginScreen.class.getName()));
        Host.until("the plugin screen starts", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        assertEquals(PluginScreen.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("u1", started.intent.getBundleExtra("NATIVE_MENU_BUNDLE").getString("ACCOUNT"));
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("NATIVE_MENU_CALLBACK_RESULT", "done"));
        assertEquals(callback("done"), lastJs(page));
    }

    @Test
    public void aRePluginAppIsInstalledAndStartedWhileTheMainThreadStaysFree() throws Exception {
        File apk = PluginFile.write(new File(folder.getRoot(), "re/nat.apk"), PluginScreen.class);
        // The menu points at the apk already written locally, so no server is needed.
        NativeMenu menu = new NativeMenu("nat", apk.getPath(), "2", HOST + "/apps/nat.apk", "nat", PluginScreen.class.getName(), null);

        NativeMenuManager.loadReApk(page, menu, null);
        // the main looper is not run here, so the install must not wait for it
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && shadowOf(page).peekNextStartedActivityForResult() == null;) {
            Thread.sleep(20);
        }
        assertEquals(PluginScreen.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Expects the most recent dialog, the loading one, to exist and to close after the start.
        Host.until("the loading dialog closes", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOuterAppThatIsNotInstalledIsDownloadedInsteadOfStarted() throws Exception {
        // The package com.example.nat is not installed in this test.
        NativeMenu menu = new NativeMenu("nat", folder.getRoot() + "/nat.apk", "2", HOST + "/apps/nat.apk", "com.example.nat", "com.example.nat.Main", null);
        OuterAppLoader loader = new OuterAppLoader(page);

        loader.openOuterApp(menu);
        loader.openOuterAppForResult(menu);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // Neither call starts an activity; each queues one download, so the count is 2.
        assertEquals(2, shadowOf(page.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void aFinishedApkDownloadIsInstalledAndReleasedAndARemovedOneEndsItsPoll() throws Exception {
        File apk = PluginFile.write(new File(folder.getRoot(), "dl/nat.apk"), PluginScreen.class);
        new OuterAppLoader(page).downloadApk(HOST + "/apps/nat.apk", apk.getPath());
        DownloadManager downloads = page.getSystemService(DownloadManager.class);
        // Reads back the id DownloadManager gave the single queued download.
        Cursor row = downloads.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);

        page.sendBroadcast(done);
        // Idling the main looper delivers the broadcast to the receiver that downloadApk
        // registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // After handling the completion, no receiver for that broadcast remains registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).isEmpty());
        // Removing the download must end the loader's polling thread. It is found by looking for
        // an inner class of OuterAppLoader, named with "$", in any thread's stack.
        downloads.remove(id);
        Host.until("the poll ends", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(OuterAppLoader.class.getName() + "$")));
    }

    @Test
    public void reLoginRestartsTheMainScreenOnTheLoginPage() {
        // reLogin starts MainActivity with ACTION "Login" and OPEN_FLAG "RE_LOGIN".
        execute(page, "reLogin", "[]");

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Login", intent.getStringExtra("ACTION"));
        assertEquals("RE_LOGIN", intent.getStringExtra("OPEN_FLAG"));
    }

    @Test
    public void openRemoteURLOpensTheBrowser() {
        // The address is passed on to BrowserActivity as remote_url.
        execute(page, "openRemoteURL", "['" + HOST + "/news.html']");

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HOST + "/news.html", intent.getStringExtra("remote_url"));
    }
}
