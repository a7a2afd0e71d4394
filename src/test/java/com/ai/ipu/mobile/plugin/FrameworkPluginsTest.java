/*
 * Starts a BusinessServer serving stubs/templates at version 1.0, calls Host.connectWifi, and
 * opens MainActivity, waiting until its first web view shows. The tests then call framework plugin
 * actions through JsBridge. They cover dataRequest routed to a local bean, openPage with and
 * without a template, the keyboard screen sending keys to a page function, and the screen-unlock
 * forget link opening a page.
 */
package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.test.Host;
import com.ai.ipu.mobile.test.JsBridge;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.MainActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import stub.BusinessServer;

/**
 * The framework's own plugins, on the app's template screen after it has synced stubs/templates from the
 * stand-in business server.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPluginsTest {

    /** The local business bean that stubs/templates/server-data.xml maps the data action Echo to. */
    public static class EchoBean {
        /**
         * Returns its input unchanged, so the answer shows what the framework passed to the bean.
         */
        public IData echo(IData param) {
            return param;
        }
    }

    private BusinessServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        MobileConfig config = MobileConfig.getInstance();
        server = new BusinessServer(URI.create(config.getRequestUrl()), URI.create(config.getConfigValue("res_host")),
                new File("stubs/templates"), "1.0");
        server.start();
        Host.connectWifi();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test needs the index page's web view in place first.
        Host.until("the index page shows", () -> main.getCurrentWebView() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dataRequestAnswersWhatTheMappedBeanReturns() throws Exception {
        // The arguments are the data action name and its parameters as a JSON string.
        JsBridge.execute(main, "dataRequest", new JSONArray().put("Echo").put("{\"NAME\":\"张三\"}").toString());

        Host.until("the bean answers", () -> JsBridge.lastJs(main) != null);
        IData expected = new DataMap("{\"NAME\":\"张三\"}");
        // The expected answer is the request data plus an action entry naming Echo.
        expected.put("action", "Echo");
        assertEquals(JsBridge.callback(expected.toString()), JsBridge.lastJs(main));
    }

    @Test
    public void openPageShowsThePageTemplateWithItsData() throws Exception {
        JsBridge.execute(main, "openPage", new JSONArray().put("Detail").put("{\"NAME\":\"张三\"}").toString());

        // The shown web view is tagged with its page name.
        assertEquals("Detail", main.getCurrentWebView().getTag());
        // The Detail template renders NAME inside a paragraph.
        assertTrue(shadowOf(main.getCurrentWebView()).getLastLoadDataWithBaseURL().data.contains("<p>张三</p>"));
    }

    @Test
    public void openPageOfAPageWithoutTemplateAnswersTheError() throws Exception {
        JsBridge.execute(main, "openPage", "[\"Nowhere\",\"\"]");

        // The index page stays in front, and the callback gets the no-template message.
        assertEquals("Index", main.getCurrentWebView().getTag());
        assertEquals(JsBridge.callback(Messages.NO_TEMPLATE), JsBridge.lastJs(main));
    }

    @Test
    public void openKeyboardHandsEachKeyToTheGivenFunction() throws Exception {
        JsBridge.execute(main, "openKeyboard", "[\"typed\"]");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // openKeyboard starts the keyboard for a result; building the keyboard from that intent
        // gives it the function name.
        KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, started.intent).setup().get();

        key(keyboard, "7").performClick();
        ShadowLooper.idleMainLooper();

        // The page passes the key text through unescape before the named function gets it.
        assertEquals("(function(msg){typed(unescape(msg));})('7')", JsBridge.lastJs(main));
        // The 完成 key closes the keyboard.
        key(keyboard, "完成").performClick();
        assertTrue(keyboard.isFinishing());
    }

    /** The framework's copy has no action name: the page's forget link opens the given page through MobileUI. */
    @Test
    public void screenUnlockForgottenOpensTheForgetPage() throws Exception {
        MobileScreenLock lock = main.getPluginManager().getPlugin(MobileScreenLock.class);
        lock.screenUnlock(new JSONArray().put("Detail"));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ScreenUnlockActivity unlock = Robolectric.buildActivity(ScreenUnlockActivity.class, started.intent).setup().get();

        unlock.findViewById(R.id.lock_forget).performClick();
        // Hands the unlock screen's result back to the main activity, which then opens the page
        // given to screenUnlock.
        shadowOf(main).receiveResult(started.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());

        assertEquals("Detail", main.getCurrentWebView().getTag());
    }

    private static View key(KeyboardActivity keyboard, String text) {
        ArrayList<View> keys = new ArrayList<View>();
        keyboard.getWindow().getDecorView().findViewsWithText(keys, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view that shows the text, and throws if no view shows it.
        return keys.get(0);
    }
}
