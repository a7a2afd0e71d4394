/*
 * Each test runs a plugin call on a fresh BrowserActivity page and takes the activity it started
 * for a result. It builds that activity from the captured intent with Robolectric and drives it by
 * clicking list rows, drawing patterns on the lock grid or pressing buttons. handBack then
 * delivers its result to the browser, and the JavaScript the page receives is checked. The
 * gesture-lock state lives in the LocusPassword shared preferences, which lockWith writes directly
 * for the unlock tests.
 */
package com.jalnovia.skymarketing.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.common.screenlock.SetScreenLockActivity;
import com.ai.ipu.mobile.test.JsBridge;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.BrowserActivity;
import com.jalnovia.skymarketing.cardRead.DeviceListActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's device plugins called from the page: Bluetooth device choice, the gesture lock and the
 * outside site-selection app.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    /**
     * A fresh page for each test, so results and callbacks never carry over.
     */
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        browser = JsBridge.page();
    }

    @Test
    public void deviceListAsksToEnableBluetoothAndAnswersTheChosenDevice() throws Exception {
        // Grants the Bluetooth permissions up front, so the plugin goes on to ask for Bluetooth
        // rather than for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(paired).setName("printer");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Bluetooth is off and nothing is paired, so the plugin asks to turn it on.
        adapter.setBondedDevices(Collections.emptySet());
        adapter.setEnabled(false);
        JsBridge.execute(browser, "deviceList", "[]");

        // The newest start comes first: the list opens at once, above the request to turn Bluetooth on.
        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        // The second, older start is the request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(browser).getNextStartedActivityForResult().intent.getAction());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        // Bluetooth comes on while the list is open: it lists the paired device then.
        adapter.setBondedDevices(Collections.singleton(paired));
        adapter.setEnabled(true);
        // The STATE_ON broadcast makes the list read the paired devices. The ACTION_FOUND
        // broadcast adds a discovered one, and idling delivers both.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("01:23:45:67:89:AB");
        shadowOf(found).setName("reader");
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ShadowLooper.idleMainLooper();
        ListView devices = list.findViewById(com.jalnovia.skymarketing.R.id.devices);
        // Two rows: the paired printer and the discovered reader. Row 0 is the printer.
        assertEquals(2, devices.getCount());
        shadowOf(devices).performItemClick(0);

        handBack(started, list);
        IData expected = new DataMap();
        expected.put("btName", "printer");
        // The answer gives the device name as btName and the address with dashes in place of
        // colons.
        expected.put("address", "00-11-22-AA-BB-CC");
        assertEquals(JsBridge.callback(expected.toString()), JsBridge.lastJs(browser));
    }

    @Test
    public void deviceListWithoutBluetoothShowsTheToast() throws Exception {
        // The adapter shadow reports that the device has no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);

        JsBridge.execute(browser, "deviceList", "[]");

        assertEquals("该设备不支持蓝牙功能", ShadowToast.getTextOfLatestToast());
        // Without Bluetooth, nothing is started.
        assertNull(shadowOf(browser).getNextStartedActivityForResult());
    }

    @Test
    public void setScreenLockKeepsThePatternDrawnTwiceAndAnswersItsData() throws Exception {
        // "step2" is the data the page gets back once a pattern is kept.
        JsBridge.execute(browser, "setScreenLock", "[\"step2\"]");
        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        SetScreenLockActivity set = Robolectric.buildActivity(SetScreenLockActivity.class, started.intent).setup().get();

        draw(set, 0, 1, 2, 5);
        // Drawing the same four points twice confirms the pattern: 0, 1, 2 along the top row, then
        // 5 at the middle right.
        draw(set, 0, 1, 2, 5);

        handBack(started, set);
        assertEquals(JsBridge.callback("step2"), JsBridge.lastJs(browser));
        JsBridge.execute(browser, "getScreenLockState", "[]");
        // After a pattern is kept, the lock state reads "1".
        assertEquals(JsBridge.callback("{\"lockState\":\"1\"}"), JsBridge.lastJs(browser));
    }

    @Test
    public void setScreenLockStartsAgainWhenTheSecondPatternDiffers() throws Exception {
        JsBridge.execute(browser, "setScreenLock", "[\"step2\"]");
        SetScreenLockActivity set = Robolectric.buildActivity(SetScreenLockActivity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();

        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);

        // A differing second pattern keeps the screen open and shows the mismatch tip.
        assertFalse(set.isFinishing());
        assertEquals(set.getString(R.string.lock_mismatch), tip(set));
        // The next pattern is taken as a fresh first drawing, so the tip asks for it again.
        draw(set, 6, 4, 2);
        assertEquals(set.getString(R.string.lock_again), tip(set));
    }

    @Test
    public void screenUnlockAnswersTheLockDataForTheKeptPattern() throws Exception {
        // The kept pattern "0125" is the sequence of grid points that draw(0, 1, 2, 5) passes
        // through.
        lockWith("0125");
        IntentForResult started = unlock();
        ScreenUnlockActivity unlock = Robolectric.buildActivity(ScreenUnlockActivity.class, started.intent).setup().get();

        draw(unlock, 0, 1, 2, 5);

        handBack(started, unlock);
        assertEquals(JsBridge.callback("step2"), JsBridge.lastJs(browser));
    }

    @Test
    public void screenUnlockRefusesAnotherPattern() throws Exception {
        lockWith("0125");
        ScreenUnlockActivity unlock = Robolectric.buildActivity(ScreenUnlockActivity.class, unlock().intent).setup().get();

        // Three points do not match the kept four, so the screen stays open with the wrong-pattern
        // tip.
        draw(unlock, 0, 1, 2);

        assertFalse(unlock.isFinishing());
        assertEquals(unlock.getString(R.string.lock_wrong), tip(unlock));
    }

    @Test
    public void screenUnlockForgottenAnswersReset() throws Exception {
        lockWith("0125");
        IntentForResult started = unlock();
        ScreenUnlockActivity unlock = Robolectric.buildActivity(ScreenUnlockActivity.class, started.intent).setup().get();

        // The forget button finishes the screen, and the page's callback answers "reset".
        unlock.findViewById(R.id.lock_forget).performClick();

        handBack(started, unlock);
        assertEquals(JsBridge.callback("reset"), JsBridge.lastJs(browser));
    }

    @Test
    public void selectMapAnswersTheAddressChosenInTheSiteApp() throws Exception {
        PackageInfo site = new PackageInfo();
        site.packageName = "com.ztesoft.android.siteselecte";
        // The site app is registered as installed, with version code 7.
        site.versionCode = 7;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(site);
        // Of the five arguments, the first comes back as staffId and the last as exchId in the
        // started intent.
        JsBridge.execute(browser, "selectMap", "[\"E001\",\"1\",\"0571\",\"01\",\"X9\"]");

        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals("com.ztesoft.android.siteselecte.func.SelectMapActivity",
                started.intent.getComponent().getClassName());
        assertEquals("E001", started.intent.getStringExtra("staffId"));
        assertEquals("X9", started.intent.getStringExtra("exchId"));
        shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("ADDR_NAME", "Main Street 1").putExtra("POS_LAT", "30.27"));

        String js = JsBridge.lastJs(browser);
        // The answer is escaped JSON. With RESULT_OK it carries msgFlag -1 and the extras from the
        // site app's result.
        assertTrue(js, js.contains(EscapeUnescape.escape("\"msgFlag\":-1")));
        assertTrue(js, js.contains(EscapeUnescape.escape("\"ADDR_NAME\":\"Main Street 1\"")));
        assertTrue(js, js.contains(EscapeUnescape.escape("\"POS_LAT\":\"30.27\"")));
    }

    @Test
    public void selectMapOffersTheDownloadWhenTheSiteAppIsMissing() throws Exception {
        JsBridge.execute(browser, "selectMap", "[\"E001\",\"1\",\"0571\",\"01\",\"X9\"]");

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本,请立即下载更新?", shadowOf(offer).getMessage().toString());
        // On this dialog the negative button starts the download. Idling lets the view intent
        // start.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("https://download.example/map-plugin"), download.getData());
        // Choosing the download answers nothing to the page.
        assertNull(JsBridge.lastJs(browser));
    }

    private void lockWith(String pattern) {
        // commit writes the pattern, lock state and data at once, so the next screen reads them.
        browser.getSharedPreferences("LocusPassword", 0).edit().putString("password", pattern)
                .putString("lockState", "1").putString("dataParam", "step2").commit();
    }

    private IntentForResult unlock() {
        // Asks to unlock with "Login" and returns the lock screen it started for a result.
        JsBridge.execute(browser, "screenUnlock", "[\"Login\"]");
        return shadowOf(browser).getNextStartedActivityForResult();
    }

    /** Swipes through the given points of the 3x3 gesture grid, then lifts the finger. */
    private static void draw(Activity screen, int... points) {
        View locus = screen.findViewById(R.id.locus_view);
        // The grid is a square of three cells on the shorter side, centred in the view. For
        // example, a 300 by 600 view gives cells of 100, left 0 and top 150, so point 5 is touched
        // at x 250, y 300.
        float cell = Math.min(locus.getWidth(), locus.getHeight()) / 3f;
        float left = (locus.getWidth() - cell * 3) / 2;
        float top = (locus.getHeight() - cell * 3) / 2;
        long now = SystemClock.uptimeMillis();
        // Runs one step more than there are points: DOWN on the first point, MOVE through the
        // rest, then UP on the last point again. At least one point is needed, since with none the
        // index is -1.
        for (int i = 0; i <= points.length; i++) {
            int point = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            locus.dispatchTouchEvent(MotionEvent.obtain(now, now, action, left + (point % 3 + 0.5f) * cell,
                    top + (point / 3 + 0.5f) * cell, 0));
        }
    }

    private static String tip(Activity screen) {
        // Reads the tip text the lock screens show after each drawing.
        return ((TextView) screen.findViewById(R.id.lock_tip)).getText().toString();
    }

    /** The started screen has finished: its result goes back to the browser, whose plugin answers the page. */
    private void handBack(IntentForResult started, Activity screen) {
        // Only a finished screen has its final result, so finishing is checked before the result
        // is handed over.
        assertTrue(screen.isFinishing());
        shadowOf(browser).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }
}
