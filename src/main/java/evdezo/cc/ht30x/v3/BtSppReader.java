/*
 * Talks to the reader over a classic Bluetooth serial-port RFCOMM socket. open connects to the
 * given address, reports each stage to the handler, then asks the base reader for device info.
 * checkResponse discards unread input and writes a command. readResponse then reads until a
 * complete frame arrives or it times out. An I/O error in these methods calls disconnect, which
 * closes the socket and streams and posts READER_DISCONNECT_SUCCESS.
 */
package evdezo.cc.ht30x.v3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import device.ht30x.Constant;

import evdezo.cc.common.AppConfig;
import evdezo.cc.common.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BtSppReader extends SppBaseReader {
  private static String TAG = "HTSPPReader";
  private static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
  private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
  private BluetoothSocket socket = null;
  private InputStream inputStream;
  private OutputStream outputStream;
  private String address = null;
  private Object ioLock = new Object();

  @Override
  public boolean open(Object obj) {
    final String add = obj.toString();
    address = add;
    boolean confirm = true;
    // An already connected socket is kept and true is returned without reconnecting.
    if (socket == null || !socket.isConnected()) {
      try {
        // 先断开之前的连接
        disconnect();
        if(handler != null)handler.sendEmptyMessage(Constant.READER_CONNECT_START);
        UUID uuid = UUID.fromString(SPP_UUID);
        BluetoothDevice device = adapter.getRemoteDevice(add);

        if (device == null) {
          return false;
        }
        socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        if (socket == null) {
          confirm = false;
        } else {
          // connect blocks until the link is up or throws. Any exception reaches the catch, which
          // disconnects and posts READER_CONNECT_FAILD.
          socket.connect();
          if (socket.isConnected()) {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
          } else {
            confirm = false;
          }
        }
        if(confirm){
          // The serial is the address without colons, so a 17-character address gives 12 hex
          // characters.
          deviceSerial = add.replace(":","");
          if(handler != null){
            handler.sendEmptyMessage(Constant.READER_CONNECT_SUCCESS);
            // lastStatus changes only when a handler is present.
            lastStatus = 0;
          }

          // Devices whose name contains 303B get a 200 ms pause before the first command.
          if(device.getName() != null && device.getName().contains("303B")){
            Thread.sleep(200);
          }
          super.getDeviceInfo();
        }
      } catch (Exception e) {
        confirm = false;
        Log.d(TAG, "Error connected to: " + add);
        disconnect();
        if(handler != null){
          handler.sendEmptyMessage(Constant.READER_CONNECT_FAILD);
          lastStatus = -1;
        }
      }
    }
    return confirm;
  }

  @Override
  public boolean isConnected() {
    return socket == null ? false : socket.isConnected();
  }

  @Override
  protected boolean checkResponse(byte[] cmd) {
    boolean found = false;
    if (socket != null && socket.isConnected()
        && outputStream != null) {
      try {
        // Drops bytes left over from an earlier reply, so readResponse sees only the answer to
        // this command.
        inputStream.skip(inputStream.available());
        outputStream.write(cmd);
        outputStream.flush();
        // true means the command was written, not that a reply came back.
        found = true;
        ByteUtil.LogByteArray(">>",cmd,cmd.length);
      } catch (IOException e) {
        e.printStackTrace();
        disconnect();
      }
    }else if(handler != null){
      handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
    }
    return found;
  }

  @Override
  protected byte[] readResponse() {
    int recvCount = 0;
    // 超时或出错时返回null
    boolean hasData = false;
    byte[] buf = new byte[3072];
    if(socket != null && socket.isConnected() && inputStream != null) {
      int i = 0;
      // Up to 60 passes. The 30 ms sleep happens only when nothing is waiting, so idle waiting is
      // capped at about 1.8 seconds.
      while (i < 60) {
        try {
          if (inputStream.available() > 0) {
            // Appends whatever is available to buf after the bytes already collected.
            recvCount += inputStream.read(buf, recvCount,
                inputStream.available());
            // Uses the same frame rules as the BLE reader. A frame starts with 0x7F, an ID reply
            // marked by 0x10 in byte 1 is complete at 2629 bytes, and otherwise byte 2 counts the
            // bytes after the 3-byte header.
            if (buf[0] == 0x7f) {
              if (buf[1] == 0x10) {//for ID
                if (recvCount >= 2629) {
                  hasData = true;
                  break;
                }
                if(AppConfig.logEnabled) {
                  Log.d(TAG,String.format("idbuf will sleep,i=%d,len=%d", i, recvCount));
                }
              } else {
                if ((buf[2] & 0xFF) <= recvCount - 3) {
                  hasData = true;
                  break;
                }
              }
            }
          } else {
            if(AppConfig.logEnabled) {
              Log.d(TAG,String.format("recv will sleep,i=%d,len=%d", i, recvCount));
            }
            Thread.sleep(30);
          }
        } catch (Exception e) {
          e.printStackTrace();
          disconnect();
          break;
        }
        i++;
      }
    }else {
      if(handler != null){
        handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
      }
      return null;
    }

    ByteUtil.LogByteArray("<<",buf,recvCount);

    // Only a complete frame is returned, trimmed to recvCount. A timeout, an error or a partial
    // frame gives null.
    byte[] rlt = hasData ? new byte[recvCount] : null;
    if (hasData)
      System.arraycopy(buf, 0, rlt, 0, recvCount);

    if(rlt == null){
      Log.d(TAG,"null !!!");
    }
    return rlt;
  }

  @Override
  public void disconnect() {
    try {
      if (socket != null) {
        socket.close();
        socket = null;
      }
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
      if(handler != null)handler.sendEmptyMessage(Constant.READER_DISCONNECT_SUCCESS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
