/*
 * Polls a fixed list of URLs with POST requests on a background daemon thread every three seconds.
 * It hands the up/down result for each URL, in URL order, to a subclass through detectComplete.
 * The results list is one object reused each round and cleared at the start of the next probe, so
 * a subclass that keeps it must copy it.
 */
package com.ai.ipu.mobile.net.detect;

import com.ai.ipu.mobile.util.http.UnirestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class HttpDetector {

    private Thread thread;
    private List<String> urls;
    private List<Boolean> serviceStatus;

    public HttpDetector(List<String> urls) {
        this.urls = urls;
        serviceStatus = new ArrayList<Boolean>();
    }

    public void startDetect() {
        Runnable run = new Runnable() {
            public void run() {
                // The loop has no exit. Because the thread is a daemon, it does not keep the
                // process alive, and an interrupt only skips the rest of the current sleep.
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
     * Http检测
     */
    protected void detectService() {
        // 设置超时时间
        UnirestUtil.setTimeout(3000, 5000);

        // 每轮检测重新记录各地址的状态
        serviceStatus.clear();
        for (String url : urls) {
            try {
                UnirestUtil.requestByPost(url, new HashMap<>());
                serviceStatus.add(true);
            } catch (Exception e) {
                // A read timeout still counts as up, since the request got far enough to wait for
                // a response; any other failure counts as down.
                if (e.getMessage().contains("Read timed out")) {
                    serviceStatus.add(true);
                } else {
                    serviceStatus.add(false);
                }
            }
        }

        // 恢复默认超时时间
        UnirestUtil.restoreDefaultTimeout();

        detectComplete(this.serviceStatus);
    }

    /**
     * 检测完成
     * 
     * @param serviceStatus
     */
    protected abstract void detectComplete(List<Boolean> serviceStatus);
}
