/*
 * Opens an RFCOMM socket off the main thread, then passes it to the listener in onPostExecute on
 * the main thread; BtReadClient implements that listener. A failed connect passes null, and
 * connectedBt treats null as a failed connection.
 */
package com.syrirex.sdk.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Build;

import com.syrirex.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.UUID;

public class BtConnectTask extends AsyncTask<Void, Void, BluetoothSocket>
{
    private  IBtConnectListener  listener ;
    private BluetoothDevice device ;
    private  BluetoothSocket  socket ;
    private int  sdkVersion ;
    public   BtConnectTask(IBtConnectListener  listen ,BluetoothDevice device)
    {
        this.listener = listen ;
        this.device = device ;
        // Build.VERSION.SDK holds the API level as a string, so it is parsed once here.
        sdkVersion = Integer.valueOf(Build.VERSION.SDK) ;
    }
    @Override
    protected BluetoothSocket doInBackground(Void... voids)
    {
        try
        {
            // API level 10 and below use a secure socket and later levels an insecure one, both
            // with the same fixed service UUID.
            if(sdkVersion<=Build.VERSION_CODES.GINGERBREAD_MR1) {
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            }else{
                socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            }
            socket.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try {
                // A partly opened socket is closed and dropped, so the listener only ever gets a
                // connected socket or null.
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                LogUtils.e("bt socket 关闭失败!");

            }
            socket = null ;
            LogUtils.e("bt socket 连接失败!");

        }
        return socket ;
    }
    protected void onPostExecute(BluetoothSocket  result)
    {
       if(listener!=null)
       {
           listener.connectedBt(result);

       }


    }
}
