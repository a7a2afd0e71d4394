/*
 * Checks each address every three seconds on a background daemon thread by opening a TCP
 * connection with a 3000 ms timeout, then reports a list of booleans to the subclass through
 * detectComplete. The same list object is cleared and refilled each round, so a subclass that
 * keeps it past the callback will see its contents change.
 */
package com.ai.ipu.mobile.net.detect;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public abstract class SocketDetector implements IServiceDetector {

    private Thread thread;
    private List<InetSocketAddress> addresses;
    private List<Boolean> serviceStatus;

    public SocketDetector(List<InetSocketAddress> addresses) {
        this.addresses = addresses;
        serviceStatus = new ArrayList<Boolean>();
    }

    @Override
    public void startDetect() {
        Runnable run = new Runnable() {
            public void run() {
                // Runs until the process ends; an interrupt only cuts the current three-second
                // wait short.
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    detectService();
                }
            }
        };
        thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Socket检测
     */
    protected void detectService() {
        // 每轮检测重新记录各地址的状态：能连上为true
        serviceStatus.clear();
        for (InetSocketAddress serviceAddr : this.addresses) {
            // try-with-resources closes the socket right after the connect test, so no probe
            // leaves a connection open.
            try (Socket socket = new Socket()) {
                socket.connect(serviceAddr, 3000);
                serviceStatus.add(true);
            } catch (Exception e) {
                serviceStatus.add(false);
            }
        }

        // Called on the probe thread, with one status per address.
        detectComplete(serviceStatus);
    }

    /**
     * 检测完成
     * 
     * @param serviceStatus
     */
    protected abstract void detectComplete(List<Boolean> serviceStatus);
}
