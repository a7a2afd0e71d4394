/*
 * Wraps HttpURLConnection for downloading to a file and for text requests. Both go through open,
 * which sets one connect and read timeout, and through checkResponse, which throws IOException for
 * any status other than 200. Helpers build and encode query strings for form bodies.
 */
package com.ai.ipu.basic.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP请求与下载
 */
public class HttpTool {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * 下载过程回调，默认不做处理
     */
    public static class DownloadOper {

        public void startDownload(int size) {
        }

        public void downloading(int size, int increased) {
        }

        public void endDownload(boolean isSuccess, String info) {
        }
    }

    public static void httpDownload(String url, String path) throws Exception {
        httpDownload(url, path, DEFAULT_TIMEOUT, new DownloadOper());
    }

    /**
     * 同步下载到path，回调在调用线程执行；失败时回调endDownload(false, 原因)并抛出异常
     */
    public static void httpDownload(String url, String path, int timeout, DownloadOper oper) throws Exception {
        HttpURLConnection conn = null;
        try {
            conn = open(url, timeout);
            checkResponse(conn);
            // This is -1 when the server sends no length, and it is passed unchanged to every
            // callback.
            int size = conn.getContentLength();
            oper.startDownload(size);
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buff = new byte[8192];
                int len;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                    // Passes the total and this chunk's length, at most 8192, so the caller sums
                    // progress itself. A 20000-byte body gives at least three calls.
                    oper.downloading(size, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            oper.endDownload(false, e.getMessage());
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after the file is written and closed and the connection is disconnected.
        oper.endDownload(true, path);
    }

    /**
     * 发送请求，返回响应内容
     */
    public static String httpRequest(String url, String data, String method) throws Exception {
        HttpURLConnection conn = open(url, DEFAULT_TIMEOUT);
        try {
            conn.setRequestMethod(method);
            // A GET sends no body even when data is given. setDoOutput must come before
            // getOutputStream.
            if (data != null && !"GET".equalsIgnoreCase(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            // The status is read after the body is written, and a non-200 reply throws before any
            // response body is read.
            checkResponse(conn);
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    public static String toQueryString(Map<String, String> params) {
        StringBuilder buff = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Keys and values are appended unencoded, and a null value gives "key=". An ordered
            // map {a=1, b=null} gives "a=1&b=", and an empty map gives "".
            buff.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            if (iter.hasNext()) {
                buff.append('&');
            }
        }
        return buff.toString();
    }

    /**
     * 对查询串中的名称和值编码，保留"="和"&amp;"
     */
    public static String urlEncode(String query, String encode) throws UnsupportedEncodingException {
        StringBuilder buff = new StringBuilder();
        // The limit -1 keeps trailing empty pairs, so "a=1&" keeps its final "&".
        String[] pairs = query.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                buff.append('&');
            }
            // Only the first "=" splits a pair, so "a=b=c" becomes "a=b%3Dc". URLEncoder also
            // turns spaces into "+".
            int pos = pairs[i].indexOf('=');
            if (pos < 0) {
                buff.append(URLEncoder.encode(pairs[i], encode));
            } else {
                buff.append(URLEncoder.encode(pairs[i].substring(0, pos), encode)).append('=')
                        .append(URLEncoder.encode(pairs[i].substring(pos + 1), encode));
            }
        }
        return buff.toString();
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    private static void checkResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + ": " + conn.getURL());
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
