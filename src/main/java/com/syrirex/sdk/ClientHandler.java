/*
 * Runs the socket events that ClientWebSocket posts on this Handler's Looper thread and applies
 * them to the shared IDCardReadClient. An open event marks the client connected, notifies the app
 * callback with 1 and sends the login with the stored name and password. A close event marks it
 * disconnected and notifies with 2, an error reports a failed card result, and a text message goes
 * to the client's server-message handling.
 */
package com.syrirex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;

import java.io.IOException;

class ClientHandler extends Handler {
    final IDCardReadClient client;

    public ClientHandler(IDCardReadClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ClientWebSocket.ONOPEN:
                LogUtils.i("websocket open");
                // 连接已建立，通知回调后发送登录
                client.STATE = client.Connected;
                if (null != client.clientCallback) {
                    client.clientCallback.onConnectChange(1);
                }
                client.initResult = CardCode.KT8000_Timeout;
                client.sendLogin(client.userName, client.userPassword);
                break;
            case ClientWebSocket.ONCLOSE:
                client.STATE = client.Disconnect;
                LogUtils.i("websocket close");
                if (null != client.clientCallback) {
                    client.clientCallback.onConnectChange(2);
                }
                break;
            case ClientWebSocket.ONERROR:
                // The exception carried in msg.obj is not read, so every socket error maps to the
                // same result code.
                client.returnData(new IDCardItem(CardCode.KT8000_TranslateError));
                break;
            case ClientWebSocket.ONMESSAGE:
                try {
                    String data = msg.obj.toString();
                    LogUtils.i("收到数据");
                    // An IOException from handling is only printed, so that message is dropped and
                    // later messages are still processed.
                    client.handleServerMessage(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
