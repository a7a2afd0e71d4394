/*
 * When run, reports KT8000_FindCardError with null data through the client's readResult method.
 */
package com.syrirex.sdk;

import com.syrirex.sdk.utils.CardCode;

class ReadResultTask implements Runnable {
    final IDCardReadClient client;

    ReadResultTask(IDCardReadClient client) {
        this.client = client;
    }

    public void run() {
        client.readResult(CardCode.KT8000_FindCardError, null);
    }
}
