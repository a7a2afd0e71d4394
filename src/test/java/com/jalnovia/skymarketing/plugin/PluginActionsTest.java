/*
 * Drives two plugin actions through the JsBridge helpers, which run an action on the page and read
 * back the last JavaScript it evaluated. Each test then checks the callback text or the stored
 * preference that the action leaves.
 */
package com.jalnovia.skymarketing.plugin;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;

import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.test.JsBridge;
import com.jalnovia.skymarketing.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    private BrowserActivity page;

    @Before
    public void setUp() throws Exception {
        page = JsBridge.page();
    }

    @Test
    public void getClientResourceVersionAnswersTheRecordedVersionOrEmpty() {
        // The empty answer is expected only because no resource version has been set yet, so this
        // must run before setResourceVersion below.
        execute(page, "getClientResourceVersion", "[]");
        assertEquals(callback(""), lastJs(page));

        AppRecord.setResourceVersion("5f2b9c");
        execute(page, "getClientResourceVersion", "[]");
        assertEquals(callback("5f2b9c"), lastJs(page));
    }

    @Test
    public void closeCountLogTurnsTheStatisticsLogOffForOne() {
        execute(page, "closeCountLog", "[\"1\"]");
        assertEquals("Off", SharedPrefUtil.get("IpuCount", "IpuCountOff"));

        // Writing "0" after "1" shows that the preference is rewritten, not left Off.
        execute(page, "closeCountLog", "[\"0\"]");
        assertEquals("On", SharedPrefUtil.get("IpuCount", "IpuCountOff"));
    }
}
