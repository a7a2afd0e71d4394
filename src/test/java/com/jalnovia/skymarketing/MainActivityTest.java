/*
 * Robolectric tests of the main screen's start-up against a local BusinessServer. serve copies the
 * templates under stubs/templates into a temporary folder and starts the server on the request URL
 * and res_host that MobileConfig gives, announcing a client version. Tests then start MainActivity
 * and wait with Host.until for a page. They assert on the HTML it loaded, on the files the server
 * reports as downloaded, and on the dialogs shown. The server field is shared by serve and
 * tearDown, which stops it whenever a test started one.
 */
package com.jalnovia.skymarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.test.Host;
import com.ai.ipu.mobile.test.JsBridge;
import com.ai.ipu.mobile.test.ShadowConfirmBlockDialog;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test gets a fresh folder that is removed afterwards. newFolder refuses a name that
     * already exists, so serve can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null in tests that never call serve, which is why tearDown checks it.
     */
    private BusinessServer server;

    @Before
    public void setUp() {
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves a copy of the stand-in's templates, announcing the given client version. */
    private File serve(String clientVersion) throws Exception {
        // Holds the copy that the server serves; tests may rewrite files in it between starts.
        File templates = folder.newFolder("templates");
        Path source = new File("stubs/templates").toPath();
        // Files.walk gives the source folder first, which relativizes to the empty path and
        // resolves to the copy's root. It gives each directory before its contents, so parents
        // exist before files are copied. The try block closes the stream.
        try (Stream<Path> paths = Files.walk(source)) {
            // The cast of the method reference to Iterable lets the stream be used in a for-each
            // loop.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = templates.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        MobileConfig config = MobileConfig.getInstance();
        // The server listens at the same URLs the app's own config points to, so the app's
        // requests reach it.
        server = new BusinessServer(URI.create(config.getRequestUrl()), URI.create(config.getConfigValue("res_host")),
                templates, clientVersion);
        server.start();
        return templates;
    }

    private static MainActivity startAndShowPage() throws InterruptedException {
        // setup only starts the work; the page is shown later, so the loop waits until a current
        // web view exists.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until("a page shows", () -> activity.getCurrentWebView() != null);
        return activity;
    }

    private static String html(MainActivity activity) {
        // Returns the data of the last loadDataWithBaseURL call on the current web view, which is
        // the HTML the app built from a template.
        return shadowOf(activity.getCurrentWebView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void firstStartDownloadsTheTemplatesAndShowsTheIndexPage() throws Exception {
        // Version 1.0 here does not bring up the update dialog, unlike the 9.0 used in the update
        // test.
        serve("1.0");
        Host.connectWifi();

        MainActivity activity = startAndShowPage();

        IpuWebView page = activity.getCurrentWebView();
        assertEquals("Index", page.getTag());
        assertTrue(html(activity).contains("<p>首页</p>"));
        // The download list is sorted before comparing, so the order in which the five files were
        // fetched does not matter.
        assertEquals(Arrays.asList("server-config.xml", "server-data.xml", "server-page.xml", "template/detail.html",
                "template/index.html"),
                server.downloads().stream().sorted().toList());
    }

    @Test
    public void aSecondStartDownloadsOnlyTheChangedTemplate() throws Exception {
        File templates = serve("1.0");
        Host.connectWifi();
        startAndShowPage();
        // The index template changes on disk between the two starts, while the other files stay
        // the same.
        Files.write(new File(templates, "template/index.html").toPath(),
                "<p>新的首页</p>".getBytes(StandardCharsets.UTF_8));
        // Records how many downloads came before the second start, so that only that start's
        // downloads are compared.
        int before = server.downloads().size();

        MainActivity second = startAndShowPage();

        assertEquals(Arrays.asList("template/index.html"), server.downloads().subList(before, server.downloads().size()));
        assertTrue(html(second).contains("新的首页"));
    }

    /** The bean that a changed server-data.xml maps the data action Echo to. */
    public static class OtherBean {
        /**
         * Returns the same fixed data whatever the parameter is, so the answer shows which bean
         * ran.
         */
        public IData other(IData param) {
            return new DataMap("{\"BEAN\":\"other\"}");
        }
    }

    private static String echo(MainActivity activity) throws InterruptedException {
        // Runs the Echo data action with an empty parameter. The answer comes back asynchronously,
        // so the method waits until the page has received any JavaScript and returns it.
        JsBridge.execute(activity, "dataRequest", "[\"Echo\",\"\"]");
        Host.until("the bean answers", () -> JsBridge.lastJs(activity) != null);
        return JsBridge.lastJs(activity);
    }

    @Test
    public void aSecondSyncInTheSameProcessRunsTheNewDataActions() throws Exception {
        File templates = serve("1.0");
        Host.connectWifi();
        // Before the change, Echo answers {"action":"Echo"}.
        assertEquals(JsBridge.callback("{\"action\":\"Echo\"}"), echo(startAndShowPage()));
        // Maps Echo to OtherBean.other by class name. The second start, in the same JVM, must use
        // the new mapping rather than the one loaded first.
        Files.write(new File(templates, "server-data.xml").toPath(), ("<server-data><action name=\"Echo\" class=\""
                + OtherBean.class.getName() + "\" method=\"other\"/></server-data>").getBytes(StandardCharsets.UTF_8));

        MainActivity second = startAndShowPage();

        assertEquals(JsBridge.callback("{\"BEAN\":\"other\"}"), echo(second));
    }

    @Test
    public void pagesOpenedAfterChangeTextSizeCarryTheSizeSnippet() throws Exception {
        serve("1.0");
        Host.connectWifi();
        MainActivity activity = startAndShowPage();
        // Before any size is chosen, the page ends with its closing tag and no script.
        assertTrue(html(activity).endsWith("</html>\n"));

        // Choosing the size "s" affects only pages opened later, so Detail is opened afterwards to
        // see the script appended.
        JsBridge.execute(activity, "changeTextSize", "[\"s\"]");
        JsBridge.execute(activity, "openPage", "[\"Detail\",\"\"]");

        assertTrue(html(activity).endsWith("<script>document.getElementsByTagName('html')[0].setAttribute('size','s');</script>"));
    }

    @Test
    public void aNewerClientVersionRunsTheUpdateDialog() throws Exception {
        serve("9.0");
        Host.connectWifi();

        // No page wait here, because a newer client version leads to the update dialog.
        Robolectric.buildActivity(MainActivity.class).setup();

        Host.until("the update dialog shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Messages.UPDATE_APK, shadowOf(dialog).getTitle().toString());
        assertEquals(Messages.FOUND_NEW_VERSION, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aTwoDigitMinorVersionIsNewerThanASingleDigitOne() throws Exception {
        // Sets the installed version name to 1.9. isUpdateClient is called on a bare instance that
        // never went through its lifecycle.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";

        // In text order "1.10" sorts before "1.9", so a true result shows the parts are compared
        // as numbers (10 > 9).
        assertTrue(new MainActivity().isUpdateClient("1.10"));
    }

    @Test
    public void anUnreachableServerEndsInTheErrorDialog() throws Exception {
        // No serve call, so no server answers. The confirm dialog shadow is set beforehand to
        // answer with the negative button.
        Host.connectWifi();
        ShadowConfirmBlockDialog.answerWith(DialogInterface.BUTTON_NEGATIVE);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Host.until("the error dialog shows", () -> ShadowDialog.getLatestDialog() instanceof ConfirmBlockDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("主人！网络君在搬运过程中开小差了！", shadowOf(dialog).getMessage().toString());
        // Answering the error dialog negatively ends with the activity finishing.
        Host.until("the app exits", activity::isFinishing);
    }

    @Test
    public void backOnTheIndexPageAsksToClose() throws Exception {
        serve("1.0");
        Host.connectWifi();
        MainActivity activity = startAndShowPage();

        // On the Index page, back asks for confirmation rather than closing directly.
        activity.onBackPressed();

        assertEquals(Messages.CONFIRM_CLOSE,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFirstRunWithoutWifiAsksBeforeDownloading() throws Exception {
        // Wifi is not connected in this test, so the first run asks before downloading.
        serve("1.0");
        // The positive answer lets the download go ahead, so the Index page still shows.
        ShadowConfirmBlockDialog.answerWith(DialogInterface.BUTTON_POSITIVE);

        MainActivity activity = startAndShowPage();

        // The question is the first dialog shown during this start.
        Dialog asked = ShadowDialog.getShownDialogs().get(0);
        assertTrue(asked instanceof ConfirmBlockDialog);
        assertEquals("即将下载应用资源,连接wifi将为您节省流量,是否继续下载",
                shadowOf((AlertDialog) asked).getMessage().toString());
        assertEquals("Index", activity.getCurrentWebView().getTag());
    }
}
