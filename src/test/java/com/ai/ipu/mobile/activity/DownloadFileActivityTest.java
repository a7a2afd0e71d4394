/*
 * Starts an in-process HTTP server on a free local port, points the app's request_host at it, and
 * drives DownloadFileActivity through Robolectric until it finishes. A request for report.bin gets
 * a 22,000,000-byte patterned body, which must land on disk byte for byte with a 100% progress
 * label and a "1|path" result. Any other file name gets HTTP 404 and a result starting "0|HTTP
 * 404". The previous request_host is put back after each test because the config map is static.
 */
package com.ai.ipu.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.test.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * DownloadFileActivity fetches its file from the request URL of mobile-config.xml, here a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {

    private final byte[] body = new byte[22_000_000];
    private HttpServer server;
    private String query;
    private Map<String, String> config;
    private String requestHost;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // The body is a repeating pattern rather than zeros, so bytes written at the wrong
            // offset fail the array comparison.
            body[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/skymarketing/mobiledata", exchange -> {
            query = exchange.getRequestURI().getQuery();
            boolean found = query.endsWith("file=report.bin");
            // A length of -1 tells HttpServer there is no body, so the 404 reply carries headers
            // only.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        // Loads the configuration first, so the static configMap read by reflection is already
        // filled.
        MobileConfig.getInstance();
        config = ReflectionHelpers.getStaticField(MobileConfig.class, "configMap");
        // Map.put returns the value it replaced, and stopServer restores that value.
        requestHost = config.put("request_host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        config.put("request_host", requestHost);
        server.stop(0);
    }

    private DownloadFileActivity download(File target, String param) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
                .putExtra("FILE_PATH", target.getPath()).putExtra("DOWNLOAD_PARAM", param);
        DownloadFileActivity activity = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        Host.until("the download ends", activity::isFinishing);
        return activity;
    }

    @Test
    public void downloadsWithProgressAndAnswersThePath() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down/report.bin");

        DownloadFileActivity activity = download(target, "action=download&file=report.bin");

        assertEquals("action=download&file=report.bin", query);
        assertEquals("1|" + target.getPath(), shadowOf(activity).getResultIntent().getStringExtra("CALLBACK_RESULT"));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // The label's id is the hash code of the string "fileTextView".
        TextView text = activity.findViewById("fileTextView".hashCode());
        // The label shows received/total bytes and the percentage, so 22000000 of 22000000 gives
        // (100%).
        assertEquals("22000000/22000000(100%)", text.getText().toString());
    }

    @Test
    public void aFailedDownloadAnswersZeroWithTheReason() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down/none.bin");

        DownloadFileActivity activity = download(target, "action=download&file=none.bin");

        String result = shadowOf(activity).getResultIntent().getStringExtra("CALLBACK_RESULT");
        // Only the first ten characters are compared, so the reason text after "HTTP 404" is not
        // checked.
        assertEquals("0|HTTP 404", result.substring(0, 10));
    }
}
