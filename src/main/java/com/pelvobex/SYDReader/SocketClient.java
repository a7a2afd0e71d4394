/*
 * TCP client that connects with a 5-second timeout, starts a ReceiveThread, and hands out framed
 * packets through receivePacket, which drains the ring buffer that thread fills. The ring buffer,
 * its indexes and count, the split-header state and inFrame are shared with ReceiveThread, and
 * both sides change the indexes only under the write lock. closed is the receive thread's stop
 * signal: reportError and close set it, and the thread clears it when it starts. connect must
 * succeed before send or receivePacket can carry data.
 */
package com.pelvobex.SYDReader;

import android.os.Handler;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * 类的说明 读取Socket服务器端传回数据
 *
 */
public final class SocketClient {
    private OutputStream output;
    private DataOutputStream dataOutput;
    public Socket socket = null;
    InputStream input;
    boolean closed = false;
    /**
     * writeIndex is advanced by ReceiveThread and readIndex by receivePacket, both wrapping at
     * 4096; bufferedCount counts unread bytes so a full ring and an empty one can be told apart.
     */
    byte[] ringBuffer = new byte[4096];
    int writeIndex;
    private int readIndex;
    int bufferedCount;
    /**
     * ReceiveThread keeps at most two bytes here, the 0x7e and possibly the low length byte, when
     * a frame start is split across reads.
     */
    byte[] header = new byte[5];
    int headerLen = 0;
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private Handler handler = null;
    boolean inFrame = false;
    private int spare = 0;
    UartListener listener;

    /**
     * SocketClient:Socket客户端
     *
     * @param listener 数据接收监听
     */
    public SocketClient(UartListener listener) {
        this.listener = listener;
    }

    /**
     * reportError:错误信息
     */
    void reportError(String msg) {
        System.out.println("socket错误:" + msg);
        closed = true;
    }

    /**
     * receivePacket:获取数据
     */
    public int receivePacket(byte[] buf) {
        // The 6-second deadline covers the whole packet; an empty ring makes the loop sleep 500
        // ms, so a wait can run up to that much past the deadline.
        long deadLine = SystemClock.uptimeMillis() + 6000L;
        byte[] b = new byte[1];
        int l = 0, packetLength = 0;
        boolean hasPacket = false;
        while (deadLine >= SystemClock.uptimeMillis()) {
            boolean read = false;
            lock.writeLock().lock();
            if (bufferedCount == 0) {
                read = false;
            } else {
                b[0] = ringBuffer[readIndex++];
                readIndex = readIndex % 4096;
                bufferedCount--;
                read = true;
            }
            lock.writeLock().unlock();
            if (!read) {
                SystemClock.sleep(500);
                continue;
            }
            // Checked before storing, so a packet that would need more than buf.length bytes
            // returns 0 and its remaining bytes stay in the ring.
            if (l >= buf.length) {
                LogUtil.error("NewSocketClient", "数据包长度超出接收缓冲区");
                return 0;
            }
            if (!hasPacket) {
                // Bytes before the first 0x7e are taken from the ring and discarded.
                if (b[0] == 0x7e) {
                    LogUtil.debug("NewSocketClient", "接收到包头");
                    buf[l++] = b[0];
                    hasPacket = true;
                }
            } else {
                buf[l++] = b[0];

                // 包头后两个字节为小端序的长度
                if (l == 2) {
                    packetLength += ((int) b[0] & 0xff);
                } else if (l == 3) {
                    packetLength += ((int) b[0] & 0xff) << 8;
                } else if ((packetLength > 0) && (packetLength + 2 == l)) {
                    return l;
                }
            }
        }
        LogUtil.info("", "socket数据超时...");
        return 0;
    }

    /**
     * close:关闭连接
     */
    public void close() throws IOException {
        // Only a connected socket is closed and flagged; socket is cleared in every case, so the
        // next connect builds a new one.
        if (this.socket != null && this.socket.isConnected() == true) {
            LogUtil.info("NewSocketClient", "close");
            this.socket.close();
            this.closed = true;
        }
        this.socket = null;
    }

    /**
     * setHandler[设置Handler]
     *
     * @param h Handler
     */
    public void setHandler(Handler h) {
        this.handler = h;
    }

    /**
     * send:上传数据包
     */
    public void send(byte[] buf, int offset, int length) {
        if ((this.socket != null) || (this.dataOutput != null)) {
            try {
                this.dataOutput.write(buf, offset, length);
                this.dataOutput.flush();
                return;
            } catch (Exception ex) {
                reportError("与服务器通信失败,请检查网络状态.");
                ex.printStackTrace();
                return;
            }
        }
        if (this.socket == null) {
            LogUtil.error("socket_send", "发送的链接出现问题！m_socket=null");
            reportError("发送的链接出现问题！m_socket=null");
            return;
        }
        LogUtil.error("socket_send", "发送的链接出现问题！m_socket.getOutputStream()=null");
        reportError("发送的链接出现问题！m_socket.getOutputStream()=null");
    }

    /**
     * 连接服务器
     */
    public boolean connect(String add, int port) {
        try {
            LogUtil.info("socket_reconn", add + "," + port);
            // While the existing socket reports connected, it is reused and no new receive thread
            // is started.
            if (this.socket != null && this.socket.isConnected() == true) {
                return true;
            }


            InetSocketAddress socketAdd = new InetSocketAddress(add, port);

            this.socket = new Socket();
            this.socket.connect(socketAdd, 5000);

        } catch (Exception ex) {

            ex.printStackTrace();
            this.socket = null;
            reportError("连接服务器失败,请检查您的网络和服务器设置!");
            return false;
        }
        try {
            this.socket.setTcpNoDelay(true);
            // A linger time of zero makes close reset the connection at once instead of waiting
            // for unsent data.
            this.socket.setSoLinger(true, 0);
            this.socket.setKeepAlive(true);





            this.socket.setTrafficClass(20);
            // Streams from an earlier socket are closed before the new socket's streams are taken.
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.dataOutput != null) {
                this.dataOutput.close();
                this.dataOutput = null;
            }
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.dataOutput = new DataOutputStream(this.output);
            // The ring is emptied under the lock before the new receive thread starts, so stale
            // bytes from an earlier connection are not read.
            this.lock.writeLock().lock();
            this.writeIndex = 0;
            this.readIndex = 0;
            this.bufferedCount = 0;
            this.lock.writeLock().unlock();
            new ReceiveThread(this).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                LogUtil.info("NewSocketClient", "close EX");
                this.socket.close();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            // Each failure path clears socket and reports the error, which sets closed, before
            // returning false.
            this.socket = null;
            reportError("Socket启动接收线程失败");
            return false;
        }
        return true;
    }
}
