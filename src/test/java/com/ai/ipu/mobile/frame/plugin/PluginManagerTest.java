/*
 * Sends actions through JsBridge to a page, and checks that an unknown action and a plugin that
 * throws both answer the page's callback with an error message.
 */
package com.ai.ipu.mobile.frame.plugin;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;

import com.ai.ipu.mobile.test.JsBridge;
import com.jalnovia.skymarketing.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        page = JsBridge.page();
    }

    @Test
    public void anUnknownActionAnswersTheCallbackWithTheError() {
        execute(page, "noSuchAction", "[]");

        // The message is the action name followed by the fixed not-configured text.
        assertEquals(callback("noSuchAction未配置对应的处理方法"), lastJs(page));
    }

    @Test
    public void aThrowingPluginAnswersTheCallbackWithItsError() {
        // openUrl reads its url with getString(0)
        execute(page, "openUrl", "[]");

        // The exception's message reaches the callback as it is; here it is the message of the
        // empty array's index error.
        assertEquals(callback("Index 0 out of bounds for length 0"), lastJs(page));
    }
}
