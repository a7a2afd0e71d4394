/*
 * Starts a BrowserActivity under Robolectric and calls vendor plugin actions the way the page
 * would: through the web view's JavaScript interface, with the callback name cb. When an action
 * opens another screen, the test builds that screen from the intent the browser started for
 * result, waits for it to finish and passes its result back to the browser, whose plugin then
 * evaluates the callback. answer() reads that last evaluated script and undoes its %-escaping.
 * Static fields on the SDK classes steer each outcome, and tearDown resets them so no test leaks
 * into the next.
 */
package com.jalnovia.skymarketing.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.jiguang.share.android.api.JShareInterface;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.test.LicenceCheck;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.jalnovia.skymarketing.BrowserActivity;
import com.jalnovia.skymarketing.alipay.AliAuthActivity;
import com.jalnovia.skymarketing.alipay.AliPayActivity;
import com.jalnovia.skymarketing.wxapi.WXPayEntryActivity;
import com.megvii.livenesslib.LivenessActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * The payment, sign-in-like and vendor plugins, called from the page through the IpuMobile JS interface;
 * their outside SDKs are the stand-ins under stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorPluginsTest {

    /**
     * Opening of the script the plugin evaluates to answer the page; answer() requires this
     * opening and the closing ') and decodes what lies between them.
     */
    private static final String CALL = "(function(msg){cb(unescape(msg));})('";

    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        // Runs first so the application is in place before the activity is built and set up below.
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("remote_url", "https://example.org/index.html");
        // setup() takes the activity through create, start and resume, so its current web view and
        // JavaScript interface exist before execute is called.
        browser = LicenceCheck.start(() -> Robolectric.buildActivity(BrowserActivity.class, intent).setup().get());
    }

    @After
    public void tearDown() {
        // Resets the statics a test may set; the cancel-code tests set nothing and rely on these
        // values.
        WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        PayTask.resultStatus = "6001";
        AuthTask.resultStatus = "6001";
        LivenessActivity.img = LivenessActivity.imgBest = null;
        JShareInterface.shared = false;
    }

    @Test
    public void wxpayAnswersPaidWhenWeChatPays() throws Exception {
        WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_OK;

        assertEquals(0, wxpay().getInt("retCode"));
    }

    @Test
    public void wxpayAnswersTheCancelCodeWhenUnpaid() throws Exception {
        assertEquals(-2, wxpay().getInt("retCode"));
    }

    @Test
    public void zfbPayAnswersPaidWhenAlipayPays() throws Exception {
        // With status "9000" the plugin answers retCode 0; with the default that tearDown leaves,
        // it answers -2.
        PayTask.resultStatus = "9000";

        assertEquals(0, alipay("zfbPay", AliPayActivity.class).getInt("retCode"));
    }

    @Test
    public void zfbPayAnswersTheCancelCodeWhenUnpaid() throws Exception {
        assertEquals(-2, alipay("zfbPay", AliPayActivity.class).getInt("retCode"));
    }

    @Test
    public void zfbAuthAnswersSuccessWhenAuthorised() throws Exception {
        AuthTask.resultStatus = "9000";

        assertEquals(0, alipay("zfbAuth", AliAuthActivity.class).getInt("retCode"));
    }

    @Test
    public void zfbAuthAnswersTheFailCodeWhenAlipayFails() throws Exception {
        // A status other than "9000" and the default, here "4000", gives -1 for auth.
        AuthTask.resultStatus = "4000";

        assertEquals(-1, alipay("zfbAuth", AliAuthActivity.class).getInt("retCode"));
    }

    @Test
    public void faceAuthenticationAnswersAPassWithItsImages() throws Exception {
        // The image strings are only passed through, so the answer must hold them unchanged under
        // img and img_best; retCode is text here, not a number.
        LivenessActivity.img = "aW1n";
        LivenessActivity.imgBest = "YmVzdA==";

        JSONObject answer = faceAuthentication();
        assertEquals("0", answer.getString("retCode"));
        assertEquals("aW1n", answer.getString("img"));
        assertEquals("YmVzdA==", answer.getString("img_best"));
    }

    @Test
    public void faceAuthenticationAnswersNotVerified() throws Exception {
        assertEquals("{\"retCode\":\"1\"}", faceAuthentication().toString());
    }

    @Test
    public void locationAnswersTheFixOfAProviderOnce() throws Exception {
        LocationManager manager = grantLocation();
        execute("location", "[]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(1700000000000L);
        shadowOf(manager).simulateLocation(fix);
        // Runs the delivery that simulateLocation queued on the main looper; without this step no
        // answer would have been evaluated yet.
        ShadowLooper.idleMainLooper();

        JSONObject answer = new JSONObject(answer());
        assertEquals(0, answer.getInt("RESULTFLAG"));
        assertEquals(31.2304, answer.getDouble("Latitude"), 1e-9);
        assertEquals(121.4737, answer.getDouble("Longitude"), 1e-9);
        assertEquals(1700000000000L, answer.getLong("POSITIONINGTIME"));
        assertEquals("GPS状态正常", answer.getString("GPSSTATUS"));
        // The listener is gone after the first fix, so a later fix cannot answer the page a second
        // time.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationAnswersAnErrorCodeWhenNoProviderGivesAFix() throws Exception {
        LocationManager manager = grantLocation();
        execute("location", "[]");
        // No fix is ever simulated, and the error answer appears only once the main looper's clock
        // moves ahead, so the plugin's give-up must fall within these 30 seconds.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        JSONObject answer = new JSONObject(answer());
        assertEquals(2, answer.getInt("RESULTFLAG"));
        assertEquals("no location provider gave a fix", answer.getString("ERRORINFO"));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getRegistrationIDAnswersNoIdWhileTheDeviceIsNotRegistered() throws Exception {
        // JPushInterface.getRegistrationID returns an empty id, so the page gets empty text rather
        // than an error.
        execute("getRegistrationID", "[]");

        assertEquals("", answer());
    }

    @Test
    public void jShareCopiesTheImageAndAnswersTheOutcome() throws Exception {
        JShareInterface.shared = true;
        jShare(1);

        assertEquals("分享成功", answer());
        Context context = RuntimeEnvironment.getApplication();
        // The shared file is also copied, under its own name, into the image directory that
        // DirectionUtil gives for true.
        assertTrue(new File(DirectionUtil.getInstance(context).getImageDirection(true), "logo.png").isFile());
    }

    @Test
    public void jShareToAnUnknownPlatformAnswersTheFailure() throws Exception {
        // Platform 9 leaves the name null or empty, so JShareInterface.share reports "no platform"
        // through onError, and the plugin appends that message to its failure text.
        jShare(9);

        assertEquals("分享失败:no platform", answer());
    }

    @Test
    public void getBitmapDecodesAnImageSentWithoutALength() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no content length
            exchange.getResponseBody().write(png.toByteArray());
            // Closing the exchange ends the chunked body; because no length was sent, getBitmap
            // must read until then.
            exchange.close();
        });
        server.start();
        try {
            assertNotNull(new JSharePlugin(browser).getBitmap("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png"));
        } finally {
            server.stop(0);
        }
    }

    private JSONObject wxpay() throws Exception {
        JSONObject infos = new JSONObject().put("appid", "wx0001").put("partnerid", "1900000109")
                .put("prepayid", "wx201410272009395522657a690389285100").put("package", "Sign=WXPay")
                .put("noncestr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS").put("timestamp", "1412000000")
                .put("sign", "C380BEC2BFD727A4B6845133519F3AD6");
        // The order goes in as JSON text, as the one element of the argument array, not as a
        // nested object.
        execute("wxpay", new JSONArray().put(infos.toString()).toString());
        // The plugin must have started the pay screen for a result; this takes that started intent
        // from the browser's shadow.
        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                started.intent).setup();
        // WeChat answers by starting the entry activity again, which is singleTop.
        pay.newIntent(shadowOf(pay.get()).getNextStartedActivity());
        return handBack(started, pay.get());
    }

    /**
     * Runs an Alipay action with one order string, checks which screen it opened, and returns the
     * answer once that screen has finished.
     */
    private JSONObject alipay(String action, Class<? extends Activity> screen) throws Exception {
        execute(action, "[\"app_id=2021000000000000&biz_content=order\"]");
        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        // The screen finishes only after work that may run off the main thread posts back to it.
        // Each round therefore sleeps 10 ms and idles the main looper. After 500 rounds, about 5
        // seconds, the loop gives up and handBack's assertion fails.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return handBack(started, activity);
    }

    /**
     * LivenessActivity must finish during setup, carrying the images held in its statics.
     */
    private JSONObject faceAuthentication() throws Exception {
        execute("faceAuthentication", "[]");
        IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        return handBack(started, Robolectric.buildActivity(LivenessActivity.class, started.intent).setup().get());
    }

    /**
     * Writes a four-byte file into the cache directory and shares it with the given platform
     * number, a link, a title and a text, in that order.
     */
    private void jShare(int platform) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        out.close();
        execute("jShare", new JSONArray().put(image.getPath()).put(platform).put("https://example.org/a.html")
                .put("蜂行动").put("分享内容").toString());
        // Idles the main looper so that any answer the plugin posted there has been evaluated
        // before answer() reads it.
        ShadowLooper.idleMainLooper();
    }

    private LocationManager grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** The started screen has finished: its result goes back to the browser, whose plugin answers the page. */
    private JSONObject handBack(IntentForResult started, Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // receiveResult hands the screen's result code and intent to the browser as the result of
        // the started intent, so its plugin evaluates the answer read next.
        shadowOf(browser).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        return new JSONObject(answer());
    }

    /**
     * Calls the interface the web view registered under JS_INTERFACE directly, with cb as the
     * callback name that the answer's script then calls.
     */
    private void execute(String action, String args) {
        IpuWebView webView = browser.getCurrentWebView();
        ((IpuWebView.JsInterface) shadowOf(webView).getJavascriptInterface(IpuWebView.JS_INTERFACE))
                .execute(action, "cb", args);
    }

    /** What the plugin handed to the page's callback cb, unescaped. */
    private String answer() {
        String js = shadowOf(browser.getCurrentWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(CALL) && js.endsWith("')"));
        // Matches %uXXXX, four upper-case hex digits taken as one UTF-16 code unit, or %XX with
        // two such digits. For example, %41 becomes A and %u4E2D becomes the character U+4E2D.
        Matcher m = Pattern.compile("%u([0-9A-F]{4})|%([0-9A-F]{2})").matcher(js.substring(CALL.length(), js.length() - 2));
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            char c = (char) Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2), 16);
            // quoteReplacement keeps a decoded $ or backslash from being read as a group
            // reference.
            m.appendReplacement(text, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return m.appendTail(text).toString();
    }
}
