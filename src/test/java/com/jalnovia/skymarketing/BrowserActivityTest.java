/*
 * Covers BrowserActivity: loading remote_url into its WebView, the toast for an empty or missing
 * URL, back navigation through history, and the error page with an exit dialog after a load error.
 * Each screen starts through LicenceCheck, so a sampled licence exit restarts it.
 */
package com.jalnovia.skymarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.test.LicenceCheck;
import com.ai.ipu.mobile.test.ShadowConfirmBlockDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String PAGE = "https://example.org/news/today.html";

    @Before
    public void setUp() {
        // Sets the application that ApplicationManager hands out before any screen starts.
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
    }

    private BrowserActivity start(final Intent intent) throws Exception {
        return LicenceCheck.start(() -> Robolectric.buildActivity(BrowserActivity.class, intent).setup().get());
    }

    private Intent intent(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        // A null url builds an intent with no remote_url extra, the second case of the toast test.
        return url == null ? intent : intent.putExtra("remote_url", url);
    }

    @Test
    public void loadsTheRemoteUrlInItsWebView() throws Exception {
        BrowserActivity activity = start(intent(PAGE));

        assertEquals(PAGE, shadowOf((WebView) activity.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void withoutAUrlItShowsTheToast() throws Exception {
        BrowserActivity activity = start(intent(""));

        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
        // With an empty URL nothing is loaded into the WebView.
        assertEquals(null, shadowOf((WebView) activity.getCurrentWebView()).getLastLoadedUrl());
        // A missing extra gives the same toast as an empty one.
        start(intent(null));
        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStepsThroughHistoryThenFinishes() throws Exception {
        BrowserActivity activity = start(intent(PAGE));
        ShadowWebView webView = shadowOf((WebView) activity.getCurrentWebView());

        // With history, back calls goBack once and keeps the screen; without it, the next back
        // finishes the screen.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageAndTheExitDialog() throws Exception {
        BrowserActivity activity = start(intent(PAGE));
        WebView view = activity.getCurrentWebView();
        // The answer must be chosen before the error, since the shadowed blocking dialog is
        // clicked as soon as onReceivedError shows it.
        ShadowConfirmBlockDialog.answerWith(DialogInterface.BUTTON_POSITIVE);

        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", PAGE);

        // The error page is loaded as data into the same WebView.
        assertTrue(shadowOf(view).getLastLoadData().data.contains("资源加载异常"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("资源加载异常，请检查网络与防火墙设置。即将退出应用……", shadowOf(dialog).getMessage().toString());
        // Runs the work left on the main looper after the click, after which the screen is
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
