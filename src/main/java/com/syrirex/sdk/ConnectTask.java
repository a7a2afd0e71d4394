/*
 * Carries connection settings so the client's socket connect can run later on whichever thread or
 * executor runs this task; run passes them on unchanged.
 */
package com.syrirex.sdk;

class ConnectTask implements Runnable {
    final IDCardReadClient client;
    final String address;
    final int port;
    final boolean secure;

    ConnectTask(IDCardReadClient client,
                String address, int port, boolean secure) {
        this.client = client;
        this.address = address;
        this.port = port;
        this.secure = secure;
    }

    public void run() {
        client.connectSocket(address, port, secure);
    }
}
