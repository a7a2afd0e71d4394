/*
 * Connection callbacks; BtReadClient and BtReaderThread call connectResult.
 */
package com.syrirex.sdk.bt;

public interface OnBluetoothListener {

    /**
     * 连接成功或失败
     */
    void connectResult(boolean isSuccess);

    /**
     * 与设备连接丢失
     */
    void connectionLost();
}
