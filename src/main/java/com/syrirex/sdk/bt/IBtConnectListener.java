/*
 * Callback that receives the socket BtConnectTask opened, or null on failure.
 */
package com.syrirex.sdk.bt;

import android.bluetooth.BluetoothSocket;

public interface IBtConnectListener
{
   //异步完成连接蓝牙
   public   void  connectedBt( BluetoothSocket  socket);
}
