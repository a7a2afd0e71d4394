// Starts the program in its host: the business server stand-in at mobile-config.xml's address, then
// MainActivity under Robolectric; prints what the program shows (the current page's tag and its HTML).
package stub;

import static org.robolectric.Shadows.shadowOf;

import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.test.Host;
import com.jalnovia.skymarketing.MainActivity;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        Host.connectWifi();
        MobileConfig config = MobileConfig.getInstance();
        BusinessServer server = new BusinessServer(URI.create(config.getRequestUrl()),
                URI.create(config.getConfigValue("res_host")), new File("stubs/templates"), AppInfoUtil.getVersionName());
        server.start();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.until("the home page shows", () -> activity.getCurrentWebView() != null);
            IpuWebView page = activity.getCurrentWebView();
            System.out.println("page: " + page.getTag());
            System.out.println(shadowOf(page).getLastLoadDataWithBaseURL().data);
        } finally {
            server.stop();
        }
    }
}
