package com.ai.ipu.mobile.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.jalnovia.skymarketing.BrowserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calls plugin actions as a page does, through its WebView's "IpuMobile" JS interface, and reads the
 * callback script that the plugin runs in that page.
 */
public final class JsBridge {

    /**
     * The page function the callback script calls. callback() must use the same name that execute
     * passes to the plugin.
     */
    public static final String CALLBACK = "onResult";

    private JsBridge() {
    }

    /** A screen hosting an IpuWebView with a page loaded. */
    public static BrowserActivity page() throws Exception {
        // The framework uses the current application, so it is set before the screen starts.
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("remote_url", "https://example.org/app/index.html");
        // Started through LicenceCheck, so a sampled licence exit restarts the screen instead of
        // ending the test JVM.
        return LicenceCheck.start(() -> Robolectric.buildActivity(BrowserActivity.class, intent).setup().get());
    }

    public static void execute(IIpuMobile screen, String action, String argsJson) {
        WebView view = screen.getCurrentWebView();
        ((IpuWebView.JsInterface) shadowOf(view).getJavascriptInterface(IpuWebView.JS_INTERFACE))
                .execute(action, CALLBACK, argsJson);
        // Runs what the action posted to the main looper, so an answer given on the main thread is
        // already evaluated when this returns.
        ShadowLooper.idleMainLooper();
    }

    /** The script that hands data to the page's callback function. */
    public static String callback(String data) {
        // Assertions compare whole scripts as strings, so this must match the plugin's script
        // exactly, including its escaping.
        return "(function(msg){" + CALLBACK + "(unescape(msg));})('" + EscapeUnescape.escape(data) + "')";
    }

    public static String lastJs(IIpuMobile screen) {
        // Tests wait for this to become non-null as the sign that a callback was run.
        return shadowOf((WebView) screen.getCurrentWebView()).getLastEvaluatedJavascript();
    }
}
