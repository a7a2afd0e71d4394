package com.jalnovia.skymarketing.func;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.test.Host;
import com.ai.ipu.mobile.test.JsBridge;
import com.jalnovia.skymarketing.BrowserActivity;
import com.jalnovia.skymarketing.MainActivity;
import com.jalnovia.skymarketing.SubAppActivity;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

import stub.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class MobileOpenAppTest {

    private static final String HOST = "http://127.0.0.1:8686";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BusinessServer server;
    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        page = JsBridge.page();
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
        server.serveApp(URI.create(HOST + "/sub/mobiledata"), URI.create(HOST + "/sub/res/"), sub);

        execute(page, "initAppConfig", "['[{\"APP_TYPE\":\"I\",\"APP_ID\":\"sub\",\"APP_REQUEST_HOST\":\"" + HOST
                + "\",\"APP_REQUEST_PATH\":\"/sub\",\"APP_REQUEST_SERVLET\":\"/mobiledata\",\"APP_PATH\":\"sub\","
                + "\"SUB_RES_HOST\":\"" + HOST + "/sub/res/\"}]']");
        execute(page, "openIpuApp", "['{\"APP_ID\":\"sub\",\"MENU_PAGE_ACTION\":\"Home\"}']");
        ShadowActivity shadow = shadowOf(page);
        Host.until("the sub-app starts", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertTrue(server.downloads().contains("template/home.html"));

        final SubAppActivity app = Robolectric.buildActivity(SubAppActivity.class, intent).setup().get();
        Host.until("the sub-app page shows", () -> app.getCurrentWebView() != null);
        assertEquals("Home", app.getCurrentWebView().getTag());
        assertTrue(shadowOf(app.getCurrentWebView()).getLastLoadDataWithBaseURL().data.contains("子应用"));

        execute(app, "closeIpuApp", "['done']");
        assertTrue(app.isFinishing());
        shadow.receiveResult(intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        assertEquals(callback("done"), lastJs(page));
    }

    @Test
    public void reLoginRestartsTheMainScreenOnTheLoginPage() {
        execute(page, "reLogin", "[]");

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Login", intent.getStringExtra("ACTION"));
        assertEquals("RE_LOGIN", intent.getStringExtra("OPEN_FLAG"));
    }

    @Test
    public void openRemoteURLOpensTheBrowser() {
        execute(page, "openRemoteURL", "['" + HOST + "/news.html']");

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HOST + "/news.html", intent.getStringExtra("remote_url"));
    }
}
