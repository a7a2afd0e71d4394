package com.syrirex.sdk;

class ReadResultTask implements Runnable {
    final IDCardReadClient client;

    ReadResultTask(IDCardReadClient client) {
        this.client = client;
    }

    public void run() {
        client.readResult(128, null);
    }
}
