/*
 * Callbacks to the app; ClientHandler passes onConnectChange 1 on open and 2 on close.
 */
package com.syrirex.sdk;

public interface OnClientCallback {
    void onConnectChange(int state);

    void updateProgress(int progress);

    void preExcute(long time);
}
