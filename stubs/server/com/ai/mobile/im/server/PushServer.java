// Stand-in for the push server (not available): on 127.0.0.1, registers accounts and relays their text messages.
package com.ai.mobile.im.server;

import com.ai.mobile.im.codec.MessageCodec;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.TextMessage;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts loopback connections, one daemon thread each: a register message maps its account to
 * that connection's output stream, or with handle key client_unregister removes it. A text message
 * is written to its receiver's stream under that stream's lock, and is dropped when the receiver
 * is not registered.
 */
public class PushServer implements Closeable {

    private final ServerSocket server;

    /** Registered account -> the stream to its connection. */
    private final Map<String, DataOutputStream> accounts = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1:port; port 0 takes a free one. */
    public PushServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(this::accept);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                start(() -> serve(client));
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket client) {
        String account = null;
        DataOutputStream out = null;
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            while (true) {
                AbstractMessage message = MessageCodec.read(in);
                if (message instanceof RegisterMessage) {
                    account = ((RegisterMessage) message).getAccount();
                    if ("client_unregister".equals(message.getHandleKey())) {
                        accounts.remove(account);
                    } else {
                        accounts.put(account, out);
                    }
                } else if (message instanceof TextMessage) {
                    DataOutputStream to = accounts.get(((TextMessage) message).getReceiver());
                    if (to != null) {
                        synchronized (to) {
                            MessageCodec.write(to, message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // the client left (EOF) or sent what is not a message: its account goes offline
            if (account != null) {
                accounts.remove(account, out);
            }
        }
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "push-server");
        thread.setDaemon(true);
        thread.start();
    }
}
