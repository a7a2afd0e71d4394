/*
 * Wraps the Java-WebSocket client so each connection event becomes a Handler message, moving the
 * handling off the socket's thread onto the Handler's Looper. The four public codes are the
 * message what values ClientHandler switches on; text frames travel as the message object and
 * errors carry the exception. setTrustManagers swaps in a TLS socket factory built from the given
 * trust managers.
 */
package com.syrirex.sdk;

import android.os.Handler;

import com.syrirex.sdk.utils.LogUtils;

import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class ClientWebSocket extends WebSocketClient {

    /**
     * The values are arbitrary but must stay distinct and match the cases ClientHandler switches
     * on.
     */
    public final static int ONOPEN = 0X20 ;
    public final static int ONCLOSE = 0X21 ;
    public final static int ONERROR = 0X22 ;
    public final static int ONMESSAGE = 0X23 ;
    private Handler handler ;
    public ClientWebSocket(URI serverUri, Handler handler) {
        super(serverUri);
        this.handler = handler ;
    }
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println("服务已连接 " + System.currentTimeMillis());
        handler.obtainMessage(ONOPEN).sendToTarget();
    }
    @Override
    public void onMessage(String message) {
        LogUtils.i("收到数据 ");
        handler.obtainMessage(ONMESSAGE, message).sendToTarget();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("服务已关闭");
        handler.obtainMessage(ONCLOSE).sendToTarget();
    }

    @Override
    public void onError(Exception ex) {
        handler.obtainMessage(ONERROR, ex).sendToTarget();
    }

    /**
     * 设置SSLWebSocketClient所用的信任管理器
     * @param trustManagers 信任管理器
     */
    public void setTrustManagers(TrustManager[] trustManagers) {
        SSLContext sslContext = null;
        // If building the context fails, the error is only printed and the previously set socket
        // factory stays in use.
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
