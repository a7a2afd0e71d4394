/*
 * Runs the push plugin's page actions against a local PushServer. Each test starts BrowserActivity
 * through LicenceCheck and calls plugin actions on its IpuMobile interface, then replays the
 * service intents the program started onto one PushService and pumps the main looper until the
 * expected callback script appears. Teardown destroys that service, closes the server and
 * unregisters the message listener.
 */
package com.ai.mobile.im.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.test.LicenceCheck;
import com.ai.mobile.im.PushService;
import com.ai.mobile.im.receiver.PushReceiverManager;
import com.ai.mobile.im.server.PushServer;
import com.jalnovia.skymarketing.BrowserActivity;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MobilePushTest {

    private Application app;
    private WebView webView;
    private PushServer server;
    private ServiceController<PushService> service;
    /**
     * Every script seen while pumping, since several can run between checks and the WebView keeps
     * only the last.
     */
    private final Set<String> evaluated = new HashSet<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.changeApplication(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("remote_url", "https://example.org/");
        webView = LicenceCheck.start(() -> Robolectric.buildActivity(BrowserActivity.class, intent).setup().get())
                .getCurrentWebView();
        // Port 0 lets the server bind any free port, read back with getPort.
        server = new PushServer(0);
    }

    @After
    public void tearDown() throws Exception {
        // The service exists only once a started intent has been run.
        if (service != null) {
            service.destroy();
        }
        server.close();
        // Keeps a listener registered in one test from staying in the application for the next.
        PushReceiverManager.unregisterMessageListener(app);
    }

    @Test
    public void registerConnectsThenCallsBack() throws Exception {
        register("alice", server.getPort());
    }

    @Test
    public void aTextToARegisteredAccountRunsThePushCallback() throws Exception {
        register("alice", server.getPort());
        // Names onPush as the page function for incoming pushes; the text then goes to the account
        // just registered, so the server relays it back.
        execute("setCallbackForPush", "sent", "[\"onPush\"]");
        execute("sendText", "sent", "[\"alice\",\"你好 & <push>\"]");

        // The text's own "sent" callback and the relayed message come back in either order.
        await(() -> {
            // Sending can start further service intents while the test waits, so they are run on
            // each check.
            runStartedServices();
            // The set is searched because the "sent" callback may run after the push and replace
            // the last script.
            return evaluated.contains(js("onPush", "你好 & <push>"));
        });
    }

    @Test
    public void unregisterDestroysTheConnection() throws Exception {
        register("alice", server.getPort());
        execute("unregisterForPush", "gone", "[]");

        await(() -> js("gone", "链接销毁成功").equals(lastJs()));
        // After unregistering, no receiver is left for the push action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(PushReceiverManager.ACTION)).isEmpty());
    }

    @Test
    public void aServerThatIsNotThereIsRetried() throws Exception {
        int port;
        // Binding and then closing a free port leaves a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        execute("registerForPush", "registered", account("alice", port));
        runStartedServices();

        // The failed connection makes the program start the service again; the test reads that
        // intent without running it.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_CONNECTION", retry.getStringExtra("KEY_SERVICE_ACTION"));
        assertEquals(port, retry.getIntExtra("KEY_PORT", 0));
    }

    private void register(String account, int port) throws Exception {
        execute("registerForPush", "registered", account(account, port));
        await(() -> js("registered", "连接成功").equals(lastJs()));
    }

    private static String account(String account, int port) {
        return "[\"{\\\"account\\\":\\\"" + account + "\\\",\\\"address\\\":\\\"127.0.0.1\\\",\\\"port\\\":" + port + "}\"]";
    }

    /**
     * Unlike JsBridge.execute this does not idle the looper; await does the pumping.
     */
    private void execute(String action, String callback, String args) {
        ((IpuWebView.JsInterface) shadowOf(webView).getJavascriptInterface("IpuMobile")).execute(action, callback, args);
    }

    private String lastJs() {
        // Runs any service intents the action started, so their work begins before the script is
        // read.
        runStartedServices();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * The same script JsBridge.callback builds, but for any page function.
     */
    private static String js(String fn, String msg) {
        return "(function(msg){" + fn + "(unescape(msg));})('" + EscapeUnescape.escape(msg) + "')";
    }

    /** The system runs the intents the program started on one PushService, which keeps its connection. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Built once from the first intent; later intents go to this same instance, as the
                // system keeps one running service, and each uses flags 0 and start id 1.
                service = Robolectric.buildService(PushService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Lets the service's threads and the main looper work until done, at most 20 s, noting each script run. */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            // Checked before each round, so the test fails once 20 s have passed without done.
            assertTrue("timed out", System.currentTimeMillis() < end);
            while (!looper.isIdle()) {
                // Runs one task at a time so each script it runs is noted; idling the whole looper
                // would leave only the last.
                looper.runOneTask();
                evaluated.add(shadowOf(webView).getLastEvaluatedJavascript());
            }
            Thread.sleep(10);
        }
    }
}
