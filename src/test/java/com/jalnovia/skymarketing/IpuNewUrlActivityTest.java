/*
 * Robolectric tests for the screen that shows a single web address. The first test opens it
 * through the page's openUrl bridge call and feeds its result back to that page. The other two
 * build it from a hand-made intent and drive the more menu and the floating button. Each test
 * first points the application manager at the Robolectric application. Each screen is built inside
 * LicenceCheck.start from the given intent and brought through create, start and resume.
 */
package com.jalnovia.skymarketing;

import static com.ai.ipu.mobile.test.JsBridge.callback;
import static com.ai.ipu.mobile.test.JsBridge.execute;
import static com.ai.ipu.mobile.test.JsBridge.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.test.JsBridge;
import com.ai.ipu.mobile.test.LicenceCheck;
import com.ai.ipu.mobile.ui.view.FloatButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IpuNewUrlActivityTest {

    /**
     * The address each test loads. It is expected back from the web view, from the share chooser
     * and from the clipboard.
     */
    private static final String URL = "https://example.org/shop/item.html?id=7";

    @Before
    public void setUp() {
        // Runs before every test, so framework code that reaches the app through the manager sees
        // this test's context rather than one left from an earlier test.
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
    }

    /**
     * Robolectric does not launch started activities by itself, so tests build the screen here
     * from the intent they got or made. The lambda passed to LicenceCheck.start builds, sets up
     * and returns the activity.
     */
    private IpuNewUrlActivity start(final Intent intent) throws Exception {
        return LicenceCheck.start(() -> Robolectric.buildActivity(IpuNewUrlActivity.class, intent).setup().get());
    }

    /**
     * The intent always carries the fixed address; moreButtons is a JSON array of flags. A null
     * moreButtons still stores the key, with a null value.
     */
    private Intent intent(String moreButtons, boolean showTopBar) {
        return new Intent(RuntimeEnvironment.getApplication(), IpuNewUrlActivity.class).putExtra("url", URL)
                .putExtra("moreButtons", moreButtons).putExtra("isShowTopBar", showTopBar);
    }

    @Test
    public void openUrlShowsThePageWithItsTopBarAndHandsTheResultBack() throws Exception {
        BrowserActivity page = JsBridge.page();
        // The first argument is the address, percent-encoded; decoded, it is the URL that the
        // assertions expect to see loaded. The last array gives the bar colour (#336699) and the
        // title colour (#FFFFFF) that are checked below.
        execute(page, "openUrl", "[\"https%3A%2F%2Fexample.org%2Fshop%2Fitem.html%3Fid%3D7\",\"商品\",null,[\"#336699\",\"#FFFFFF\"]]");
        // The bridge call starts the screen for a result. The test takes that request and builds
        // the screen from it, so the same request can later carry the result back.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        IpuNewUrlActivity screen = start(request);

        assertEquals(URL, shadowOf((WebView) screen.getCurrentWebView()).getLastLoadedUrl());
        TextView title = screen.findViewById(R.id.tv_url_title);
        assertEquals("商品", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) screen.findViewById(R.id.topbar_url).getBackground()).getColor());
        // The request carried no moreButtons, so the more button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_url_more).getVisibility());

        // closeUrl sets the result and finishes. The shadow does not deliver that result, so
        // receiveResult hands the code and data back to the page, whose handler answers the
        // JavaScript callback with "paid".
        screen.closeUrl("paid");
        shadowOf(page).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(callback("paid"), lastJs(page));
    }

    @Test
    public void theMoreMenuSharesRefreshesCopiesSearchesAndCloses() throws Exception {
        // All four flags are true and the top bar is shown, so the more button can be clicked and
        // the menu offers each entry that is clicked below.
        IpuNewUrlActivity screen = start(intent("[true,true,true,true]", true));
        WebView view = screen.getCurrentWebView();
        screen.findViewById(R.id.btn_url_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        menu.findViewById(R.id.share_popup).performClick();
        // Share starts a chooser whose wrapped EXTRA_INTENT holds the address as EXTRA_TEXT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.refresh_popup).performClick();
        // Refresh reloads the web view that was current at start exactly once, counted through its
        // shadow.
        assertEquals(1, shadowOf(view).getReloadInvocations());
        menu.findViewById(R.id.copylink_popup).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制网址", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.search_popup).performClick();
        // Search only shows a toast and does nothing else.
        assertEquals("暂未实现", ShadowToast.getTextOfLatestToast());
        // None of the entries clicked so far may finish the screen; only close does.
        assertFalse(screen.isFinishing());
        menu.findViewById(R.id.close_popup).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheBarHiddenAFloatingButtonAsksBeforeGoingBack() throws Exception {
        IpuNewUrlActivity screen = start(intent(null, false));
        // Idling runs the tasks posted during setup, so the floating button is in the content view
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.topbar_url).getVisibility());
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The floating button is taken to be the last child added to the content view.
        FloatButton button = (FloatButton) content.getChildAt(content.getChildCount() - 1);

        View menuButton = button.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point form a tap, not a drag, on the button's
        // first child.
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("返回主应用", shadowOf(confirm).getTitle().toString());
        assertFalse(screen.isFinishing());
        // The positive button confirms going back. The looper is idled afterwards so any work the
        // click posts runs before finishing is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
