// Stand-in for the app's business server, which cannot be had: answers getVersion, getResKey and
// getResVersion at the request URL and serves the files of a folder of templates at the resource URL; the same
// for a sub-app's folder, plain files, and the plugin manager's list and plugin files.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessServer {

    private final HttpServer server;
    private final String clientVersion;
    private final String resKey;
    private final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());

    /**
     * @param requestUrl    where the app posts its actions (mobile-config.xml's request URL)
     * @param resUrl        where the app fetches resource files (mobile-config.xml's res_host)
     * @param templates     the folder of templates that is served
     * @param clientVersion the newest client version the server announces
     */
    public BusinessServer(URI requestUrl, final URI resUrl, File templates, String clientVersion) throws IOException {
        this.clientVersion = clientVersion;
        byte[] key = new byte[8];
        new SecureRandom().nextBytes(key);
        this.resKey = hex(key);
        server = HttpServer.create(new InetSocketAddress(requestUrl.getHost(), requestUrl.getPort()), 0);
        serveApp(requestUrl, resUrl, templates);
    }

    /** Serves an app (the main app or a sub-app) of templates: its actions and its resource files. */
    public void serveApp(URI requestUrl, URI resUrl, File templates) {
        server.createContext(requestUrl.getPath(), exchange -> answer(exchange, templates, fields(exchange).get("action")));
        serveFiles(resUrl, templates);
    }

    /** Serves the files of a folder below the URL. */
    public void serveFiles(URI url, File folder) {
        server.createContext(url.getPath(), exchange ->
                serveFile(exchange, folder, exchange.getRequestURI().getPath().substring(url.getPath().length())));
    }

    /** The plugin manager at url/wlwdata: lists the plugins and sends a plugin's file (its RESOURCE_PATH) from the folder. */
    public void servePlugins(URI url, File folder, JSONArray plugins) {
        server.createContext(url.getPath() + "/wlwdata", exchange -> {
            Map<String, String> fields = fields(exchange);
            try {
                if ("PluginManagerBean.getAndroidPlugin".equals(fields.get("action"))) {
                    JSONObject result = new JSONObject().put("X_RESULTCODE", "0").put("pluginList", plugins);
                    send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
                } else if ("PluginManagerBean.download".equals(fields.get("action"))) {
                    serveFile(exchange, folder, new JSONObject(fields.get("data")).getString("FILE_PATH"));
                } else {
                    send(exchange, 404, ("unknown action " + fields.get("action")).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The resource paths downloaded so far, in order. */
    public List<String> downloads() {
        return new ArrayList<String>(downloads);
    }

    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new TreeMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return fields;
    }

    private void answer(HttpExchange exchange, File templates, String action) throws IOException {
        try {
            JSONObject result;
            if ("getVersion".equals(action)) {
                result = new JSONObject();
                result.put("clientVersion", clientVersion);
                result.put("resourceVersion", md5(versions(templates).toString().getBytes(StandardCharsets.UTF_8)));
            } else if ("getResKey".equals(action)) {
                result = new JSONObject();
                result.put("resKey", resKey);
            } else if ("getResVersion".equals(action)) {
                result = versions(templates);
            } else {
                send(exchange, 404, ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each file of the template folder, by its path relative to the folder, with its MD5. */
    private JSONObject versions(File templates) throws Exception {
        Map<String, String> versions = new TreeMap<String, String>();
        collect(templates, "", versions);
        return new JSONObject(versions);
    }

    private void collect(File dir, String prefix, Map<String, String> versions) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", versions);
            } else {
                versions.put(prefix + file.getName(), md5(Files.readAllBytes(file.toPath())));
            }
        }
    }

    private void serveFile(HttpExchange exchange, File folder, String path) throws IOException {
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, ("no file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        downloads.add(path);
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(data));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
