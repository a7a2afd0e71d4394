/*
 * Static helpers for simple HTTP calls through Apache HttpClient. Each getString call builds a
 * fresh client: createHttpParams supplies HTTP/1.1, UTF-8, timeouts and pool limits, and
 * createHttpClient registers a single scheme on the given port. The call then sends a GET whose
 * query comes from name/value pairs, with toPairs converting a Map, and returns the trimmed body.
 * getMap splits that body further as a key=value&... string. postFile uploads a file with a
 * default client, and isNetworkAvailable checks the active connection.
 */
package com.symevan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.symevan.cF;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class NetUtils {
    /**
     * Socket buffer size in bytes, passed to HttpConnectionParams.
     */
    private final static int BUFFER_SIZE = 8192;
    public final static String SCHEME_HTTP = "http";
    public final static String SCHEME_HTTPS = "https";

    private final static String TAG = "NetUtils";

    /**
     * Both timeouts are in milliseconds: 60000 allows one minute to connect and one minute of
     * socket inactivity while reading.
     */
    private final static int TIMEOUT_CONNECTION = 60000;

    private final static int TIMEOUT_SOCKET = 60000;

    /**
     * Only the requested scheme is registered, so the client can reach just that scheme on that
     * port. If the SSL setup throws, the error is only logged and the registry has no https entry,
     * so the request made with this client fails.
     */
    private static DefaultHttpClient createHttpClient(String scheme, HttpParams params, int port) {
        SchemeRegistry schemeregistry = new SchemeRegistry();
        // The comparison ignores case; any other scheme string gets a plain socket registered
        // under the name "http".
        if (SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
            try {
                KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream and a null password creates an empty keystore of the
                // platform's default type.
                keystore.load(null, null);
                SSLSocketFactory sslSocketFactory = new cF(keystore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeregistry.register(new Scheme(SCHEME_HTTPS, sslSocketFactory, port));
            } catch (Exception ex) {
                Log.e(TAG, "Create SSLSocketFactory: " + ex.getMessage());
            }
        } else {
            PlainSocketFactory plainsocketfactory = PlainSocketFactory.getSocketFactory();
            schemeregistry.register(new Scheme(SCHEME_HTTP, plainsocketfactory, port));
        }
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeregistry), params);
    }

    private static HttpParams createHttpParams() {
        BasicHttpParams basichttpparams = new BasicHttpParams();
        HttpProtocolParams.setVersion(basichttpparams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(basichttpparams, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(basichttpparams, true);
        HttpProtocolParams.setUserAgent(basichttpparams, "MeneameAndroid/0.1.6");
        // Pool limits allow at most 20 connections per route and 100 in total. Because getString
        // builds a new client for each call, each pool serves a single request.
        ConnManagerParams.setMaxConnectionsPerRoute(basichttpparams, new ConnPerRouteBean(20));
        ConnManagerParams.setMaxTotalConnections(basichttpparams, 100);
        HttpConnectionParams.setStaleCheckingEnabled(basichttpparams, false);
        HttpConnectionParams.setConnectionTimeout(basichttpparams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(basichttpparams, TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(basichttpparams, BUFFER_SIZE);
        return basichttpparams;
    }

    private static URI createURI(String scheme, String host, int port, String path, List pairs) throws URISyntaxException {
        // Null or empty pairs give a URI with no query. Otherwise the pairs are form-encoded in
        // UTF-8; for example, [a=1, b="x y"] becomes "a=1&b=x+y".
        if (pairs == null || pairs.isEmpty()) {
            return URIUtils.createURI(scheme, host, port, path, null, null);
        }
        String query = URLEncodedUtils.format(pairs, "UTF-8");
        return URIUtils.createURI(scheme, host, port, path, query, null);
    }

    /**
     * Parses the body as '&'-separated entries. For example, "a=1&b&c=2=3" yields {a=1, b=null},
     * because "c=2=3" splits into three parts and is dropped. An entry like "a=" also maps to
     * null, because split drops the trailing empty part. The result is null for a null or empty
     * body.
     */
    public static Map getMap(String scheme, String host, int port, String path, Map args) throws IOException, URISyntaxException {
        Map result = null;
        String str = getString(scheme, host, port, path, args);
        if (str != null && !"".equals(str)) {
            String array[] = str.trim().split("&");
            result = new HashMap();
            for (String arr : array) {
                String map[] = arr.split("=");
                if (map != null && map.length == 2) {
                    result.put(map[0], map[1]);
                } else if (map != null && map.length == 1) {
                    result.put(map[0], null);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    public static String getString(String scheme, String host, int port, String path) throws IOException, URISyntaxException {
        // The cast selects the List overload; null pairs mean the URI gets no query string.
        return getString(scheme, host, port, path, (List) null);
    }

    public static String getString(String scheme, String host, int port, String path, List pairs) throws IOException, URISyntaxException {
        initThreadPolicy();
        DefaultHttpClient defaulthttpclient = createHttpClient(scheme, createHttpParams(), port);
        HttpGet httpget = new HttpGet(createURI(scheme, host, port, path, pairs));
        ResponseHandler responsehandler = new BasicResponseHandler();
        // BasicResponseHandler throws HttpResponseException for status codes of 300 and above, so
        // only a body from a response below 300 reaches the trim.
        String result = ((String) defaulthttpclient.execute(httpget, responsehandler)).trim();
        if (result != null && "".equals(result)) {
            return "";
        } else {
            return result;
        }
    }

    @SuppressWarnings("rawtypes")
    public static String getString(String scheme, String host, int port, String path, Map map) throws IOException, URISyntaxException {
        // Entries with null or empty values are dropped by toPairs. If none remain, the empty list
        // still produces a URI without a query.
        return getString(scheme, host, port, path, toPairs(map));
    }

    // Relaxes the StrictMode thread policy via reflection so network calls are allowed on the calling thread
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void initThreadPolicy() {
        // Reflection is used only from API level GINGERBREAD on. Any failure is swallowed, and the
        // current policy stays in place.
        if (DeviceUtils.getSDKVersion() >= Build.VERSION_CODES.GINGERBREAD)
            try {
                Class strictModeClass = Class.forName("android.os.StrictMode");
                Class threadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy");
                Field field = threadPolicyClass.getField("LAX");
                Object laxPolicy = field.get(null);
                Method method = strictModeClass.getMethod("setThreadPolicy", new Class[]{threadPolicyClass});
                method.invoke(null, new Object[]{laxPolicy});
            } catch (Exception exception) {
            }
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        // Returns false when the service is unavailable or no network is active.
        ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivitymanager != null && connectivitymanager.getActiveNetworkInfo() != null) {
            flag = connectivitymanager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    public static boolean postFile(String url, File file) throws IOException {
        // Unlike the GET helpers, this uses a default client without createHttpParams or the
        // scheme setup, so the library defaults and the URL's own scheme apply.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        FileEntity fileentity = new FileEntity(file, "binary/octet-stream");
        httppost.setEntity(fileentity);
        HttpResponse httpresponse = httpclient.execute(httppost);
        boolean flag = false;
        if (httpresponse != null) {
            int code = httpresponse.getStatusLine().getStatusCode();
            // Only status 200 counts as success; other 2xx codes such as 201 return false.
            if (code == HttpStatus.SC_OK) {
                flag = true;
            }
        }
        return flag;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List toPairs(Map map) {
        List list;
        if (map != null && !map.isEmpty()) {
            list = new ArrayList();
            for (Object key : map.keySet()) {
                String value = (String) map.get(key);
                if (value != null && !"".equals(value)) {
                    list.add(new BasicNameValuePair((String) key, (String) map.get(key)));
                }
            }

        } else {
            list = null;
        }
        return list;
    }
}
