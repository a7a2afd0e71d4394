/*
 * Sends form-encoded HTTP POST requests with HttpURLConnection and returns either the body as a
 * UTF-8 string or the raw response stream. The timeouts are static fields shared by every later
 * call in the process until they are changed again or restored. requestByPost builds on
 * downloadByPost and closes the stream it reads.
 */
package com.ai.ipu.mobile.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.poi.util.IOUtils;

/**
 * 表单POST请求（HttpURLConnection）
 */
public class UnirestUtil {

    /**
     * Milliseconds: 10 s to connect and 60 s between reads of the response.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    private static final int DEFAULT_SOCKET_TIMEOUT = 60000;

    private static int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private static int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

    /**
     * The values are cast to int milliseconds and apply to every request started afterwards, on
     * any thread.
     */
    public static void setTimeout(long connect, long socket) {
        connectTimeout = (int) connect;
        socketTimeout = (int) socket;
    }

    public static void restoreDefaultTimeout() {
        setTimeout(DEFAULT_CONNECT_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
    }

    public static String requestByPost(String url, Map<String, ?> params) throws Exception {
        InputStream in = downloadByPost(url, params);
        try {
            return new String(IOUtils.toByteArray(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static InputStream downloadByPost(String url, Map<String, ?> params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(socketTimeout);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder();
        // A null map still sends a POST, with an empty body. Each key and value is URL-encoded in
        // UTF-8, so {a="1 2", b=null} gives "a=1+2&b=null".
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        // Any status other than 200, including other 2xx codes, drops the connection and throws an
        // IOException that names the code and the URL.
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + ": " + url);
        }
        // The caller owns this stream and must close it.
        return conn.getInputStream();
    }
}
