/*
 * Manages one Bluetooth RFCOMM link to a single remote device: a device is chosen with setDevice,
 * connected with connectDevice or connectPhone, written to with send, and read back through a
 * 4096-byte ring buffer. A separate BluetoothReadThread, started after each successful connect,
 * appends bytes with putByte, while readByte, recv and recvRfid drain them. The buffer indices and
 * count are shared between those threads and only change under the write lock of bufferLock. The
 * connected and closed flags are updated by connect, closeDevice and onConnectionLost.
 * startDiscovery registers one receiver for several adapter actions, and cancelDiscovery
 * unregisters it again.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothClient {
  public static final boolean LOG_ON_OFF = false;
  
  private static final byte[] syncBytes = { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55 };
  public final String DEVICE_REQUEST_PAIRING = "android.bluetooth.device.action.PAIRING_REQUEST";
  boolean connected = false;
  private boolean deviceExists = false;
  BluetoothListener discoveryListener = null;
  private Context context = null;
  private BluetoothDevice device = null;
  private BluetoothSocket socket = null;
  BluetoothDataListener listener = null;
  
  /**
   * Static, so every instance shares the default adapter fetched when the class loads.
   */
  public static BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
  Handler handler = null;
  private OutputStream outputStream = null;
  InputStream inputStream = null;

  private int recLen;
  private String errorMsg = "";
  /**
   * Set by closeDevice and onConnectionLost, and cleared only through clearClosed.
   */
  boolean closed = false;

  /**
   * writePos, readPos and bufCount index this array and wrap at its 4096-byte capacity; bufCount
   * is the number of unread bytes.
   */
  byte[] ringBuffer = new byte[4096];
  int writePos;
  private int readPos;
  int bufCount;

  byte[] tempBuffer = new byte[11];
  
  int frameCount = 0;
  /**
   * Only the write lock is ever taken, even when reading, because a read also moves readPos and
   * bufCount.
   */
  ReentrantReadWriteLock bufferLock = new ReentrantReadWriteLock();

  boolean stopped = false;
  private final BroadcastReceiver receiver = new BluetoothStateReceiver(this);
  
  public BluetoothClient(){}

  public BluetoothClient(BluetoothDataListener listener){
    this.listener = listener;
  }

  private void startReceiveThread() {
    LogUtil.verbose("BluetoothClient", "启动蓝牙数据接收线程...");
    new BluetoothReadThread(this).start();
  }

  // Called by the read thread to append a received byte to the ring buffer
  static void putByte(BluetoothClient client, byte value) {
    client.bufferLock.writeLock().lock();
    // When the buffer is full, the incoming byte is dropped and logged, and no index changes.
    if (client.bufCount >= 4096) {
      LogUtil.error("BluetoothClient", "蓝牙接收缓冲溢出!");
      client.bufferLock.writeLock().unlock();
    } else {
      client.ringBuffer[client.writePos++] = value;
      // Wraps the index, e.g. a writePos of 4095 becomes 4096 after the store and then 0.
      client.writePos %= 4096;
      client.bufCount++;
      client.bufferLock.writeLock().unlock();
    }
  }
  
  /**
   * Copies one byte into value[0] and returns true; if the buffer is empty it returns false and
   * leaves value untouched, so callers poll.
   */
  private boolean readByte(byte[] value) {
    boolean get = false;
    bufferLock.writeLock().lock();
    if (bufCount == 0) {
      bufferLock.writeLock().unlock();
      
      get = false;
    } else {
      value[0] = ringBuffer[readPos++];
      readPos %= 4096;
      --bufCount;
      bufferLock.writeLock().unlock();
      
      get = true;
    }

    return get;
  }

  static void clearClosed(BluetoothClient client) {
    client.closed = false;
  }

  // Marks the link as lost and reports it to the handler
  static void onConnectionLost(BluetoothClient client) {
    client.closed = true;
    client.connected = false;
    // With no handler set, the flags change but no message is sent and the socket is not closed
    // here.
    if (client.handler != null) {
      Message message = client.handler.obtainMessage();
      message.what = ConsantHelper.READER_ERROR;
      // Index 6 is READER_ERROR in both error tables, the entry for what -6.
      message.arg1 = ConsantHelper.ERROR_NUM[6];
      message.obj = ConsantHelper.ERROR_DESC[6];
      client.handler.sendMessage(message);
      client.closeDevice();
    }
  }

  public void cancelDiscovery() {
    if (context != null) {
      // Only a prior startDiscovery sets context, so the receiver is unregistered only after it
      // was registered.
      context.unregisterReceiver(receiver);
    }
    if (mBlueAdapter.isDiscovering())
      mBlueAdapter.cancelDiscovery();
  }

  public void closeDevice() {
    // Does nothing if no socket exists, and then the flags stay as they were; each stream is
    // closed in its own try so one failing close does not stop the rest.
    if (socket != null) {
      closed = true;
      try {
        if(outputStream != null){
          outputStream.close();
          outputStream = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if(inputStream != null){
          inputStream.close();
          inputStream = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if(socket != null){
          socket.close();
          socket = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      connected = false;
    }
  }

  public boolean connectDevice() {
    // Any exception, including a null device, is caught, closes whatever was opened, stores
    // errorMsg and returns false.
    boolean connect = true;
    try {
      if (mBlueAdapter.isDiscovering()) {
        LogUtil.info("BluetoothClient", "取消搜索蓝牙!");
        mBlueAdapter.cancelDiscovery();
      }
      LogUtil.verbose("BluetoothClient", "开始连接蓝牙...");
      socket = device.createRfcommSocketToServiceRecord(UUID
          .fromString("00001101-0000-1000-8000-00805F9B34FB"));
      socket.connect();
      connected = true;
      LogUtil.info("BluetoothClient", "蓝牙连接成功!");
      outputStream = socket.getOutputStream();
      inputStream = socket.getInputStream();
      // Stale bytes from an earlier link are cleared before the new read thread can add fresh
      // ones.
      rxbuf_clear();
      startReceiveThread();
    } catch (Exception ex) {
      ex.printStackTrace();
      closeDevice();
      errorMsg = "蓝牙连接失败, 错误信息: " + ex.toString();
      LogUtil.error("BluetoothClient", errorMsg);
      connect = false;
    }
    return connect;
  }

  /**
   * Like connectDevice, but if the first connect fails with a message containing "socket might
   * closed or timeout", it retries with a socket made reflectively through createRfcommSocket on
   * channel 1. It does not clear the ring buffer.
   */
  public boolean connectPhone() {
    try {
      if (mBlueAdapter.isDiscovering()) {
        LogUtil.info("BluetoothClient", "取消搜索蓝牙!");
        mBlueAdapter.cancelDiscovery();
      }
      LogUtil.verbose("BluetoothClient", "开始连接蓝牙...");
      socket = device.createRfcommSocketToServiceRecord(UUID
          .fromString("00001101-0000-1000-8000-00805F9B34FB"));
      socket.connect();
      connected = true;
    } catch (Exception ex) {
      ex.printStackTrace();
      errorMsg = ex.getMessage();
      if (!TextUtils.isEmpty(errorMsg)
          && (errorMsg.contains("socket might closed or timeout"))) {
        LogUtil.verbose("BluetoothClient", "反射方式连接蓝牙...");
        try {
          socket.close();
          socket = null;
          socket = (BluetoothSocket) device.getClass()
              .getMethod("createRfcommSocket", new Class[] { Integer.TYPE })
              .invoke(device, new Object[] { 1 });
          socket.connect();
          connected = true;
        } catch (Exception reflectEX) {
          reflectEX.printStackTrace();
          closeDevice();
          return false;
        }
      } else {
        closeDevice();
        return false;
      }
    }

    // Reached only after one of the two connects succeeded; failing to get the streams closes the
    // device and returns false.
    try {
      LogUtil.info("BluetoothClient", "蓝牙连接成功!");
      outputStream = socket.getOutputStream();
      inputStream = socket.getInputStream();
      startReceiveThread();
      return true;
    } catch (Exception exx) {
      exx.printStackTrace();
    }
    closeDevice();
    return false;
  }

  public boolean equalsMac(String mac) {
    return device.getAddress().equals(mac);
  }

  public boolean getBluetoothEnabled() {
    return mBlueAdapter.isEnabled();
  }

  public String getDeviceMac() {
    return device.getAddress();
  }

  public String getDeviceName() {
    return device.getName();
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public BluetoothSocket getmBlueSocket() {
    return socket;
  }

  public BluetoothDataListener getmListener() {
    return listener;
  }

  public int getmRec_len() {
    return recLen;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isDeviceExist() {
    return deviceExists;
  }

  /**
   * Returns -1 if sending fails or throws, otherwise the result of recvRfid: the frame length, or
   * 0 on timeout.
   */
  public int procBlueRfid(byte[] sendData, byte[] recvData, int timeout) {
    int ret = -1;
    try {
      if (send(sendData) == true) {
        ret = recvRfid(recvData, timeout);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Closes, waits 500 ms, then runs a full connectDevice, which also clears the buffer and starts
   * a new read thread.
   */
  public boolean reconnect() {
    try {
      LogUtil.verbose("BluetoothClient", "蓝牙正在重连...");
      closeDevice();
      SystemClock.sleep(500L);
      if (connectDevice()) {
        LogUtil.info("BluetoothClient", "蓝牙重连成功!");
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      errorMsg = "蓝牙重连失败!";
      LogUtil.error("BluetoothClient", errorMsg);
    }
    return false;
  }

  public boolean recv(byte[] recvData) {
    return readByte(recvData);
  }

  // Frame: head 0x04, 2-byte little-endian length, payload, tail 0x06 (total = length + 4)
  public int recvRfid(byte[] recvData, int timeout) {
    int nRet = 0;
    // The deadline is uptime plus timeout in milliseconds; the loop sleeps 1 ms whenever the
    // buffer is empty.
    long TimeTick = SystemClock.uptimeMillis() + timeout;
    int nTempPos = 0;
    byte[] bRecByte = new byte[1];
    int nFrameStep = 0;
    while (TimeTick >= SystemClock.uptimeMillis()) {
      if (readByte(bRecByte) == false) {
        SystemClock.sleep(1);
        continue;
      }
      switch (nFrameStep) {
      case 0: {
        // Step 0 discards bytes until a 0x04 head arrives.
        if (bRecByte[0] == 4) {
          LogUtil.debug("BluetoothClient", "接收到包头");
          recvData[nTempPos] = bRecByte[0];
          nTempPos++;
          nFrameStep = 1;
        }
        break;
      }
      case 1: {
        // An overlong frame resets to step 0, so collection restarts at the next 0x04.
        if (nTempPos >= recvData.length) {
          LogUtil.debug("BluetoothClient", "帧长度超出接收缓冲区, 丢弃当前帧");
          nTempPos = 0;
          nFrameStep = 0;
          break;
        }
        recvData[nTempPos] = bRecByte[0];
        nTempPos++;
        
        // A 0x06 is only accepted as the tail when the length matches. Otherwise it is kept as
        // data and collection continues. Example: 04 02 00 AA BB 06 gives nFrameLen 2 and nTempPos
        // 6 = 2 + 4, so 6 is returned.
        if (bRecByte[0] == 6) {
          LogUtil.debug("BluetoothClient", "接收到包尾");
          // The head and both length bytes must already be stored before the length can be read.
          if (nTempPos > 3) {
            byte[] nByte = new byte[2];
            System.arraycopy(recvData, 1, nByte, 0, 2);
            int nFrameLen = (nByte[1] & 0xff) * 256 + (nByte[0] & 0xff);
            if (nTempPos == (nFrameLen + 4)) {
              return nTempPos;
            } else {
              LogUtil.debug("BluetoothClient",
                  "长度不正确" + "nTempPos " + nTempPos + "nFrameLen = " + nFrameLen);
            }
          }
        }
        break;
      }
      }
    }
    
    LogUtil.info("", "接收蓝牙RFID数据超时...");
    return nRet;
  }

  public void rxbuf_clear() {
    bufferLock.writeLock().lock();
    writePos = 0;
    readPos = 0;
    bufCount = 0;
    bufferLock.writeLock().unlock();
  }
  
  public boolean send(byte[] sendData) {
    return send(sendData, 0, sendData.length);
  }

  /**
   * Writes nLen bytes from nStart. When not connected, it first tries reconnect. A write failure
   * closes the device, stores errorMsg and returns false.
   */
  public boolean send(byte[] sendData, int nStart, int nLen) {
    boolean success = false;
    try {
      if ((connected) || (reconnect())) {
        LogUtil.info("蓝牙发送", "蓝牙发送");
        Commen.printhax(sendData, nLen, "蓝牙发送", 'v');
        outputStream.write(sendData, nStart, nLen);
        outputStream.flush();
        LogUtil.info("BluetoothClient", "蓝牙数据发送成功!");
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      closeDevice();
      errorMsg = "蓝牙发送失败, 错误信息: " + e.toString();
    }
    return success;
  }

  public void setBluetoothEnabled(boolean enabled) {
    if (enabled) {
      mBlueAdapter.enable();
      return;
    }
    mBlueAdapter.disable();
  }

  public void setDevice(BluetoothDevice device) {
    this.device = device;
    deviceExists = true;
  }

  /**
   * Returns whether the adapter gave back a device for the address, and records that in
   * deviceExists.
   */
  public boolean setDevice(String mac) {
    boolean flag = false;
    device = mBlueAdapter.getRemoteDevice(mac);
    if (device == null) {
      deviceExists = false;
    } else {
      deviceExists = true;
      flag = true;
    }
    return flag;
  }

  public void setmBlueSocket(BluetoothSocket socket) {
    this.socket = socket;
  }

  public void setmHandler(Handler handler) {
    this.handler = handler;
  }

  public void setmListener(BluetoothDataListener listener) {
    this.listener = listener;
  }

  public void setmRec_len(int recLen) {
    this.recLen = recLen;
  }

  /**
   * One receiver instance is registered four times, once per action, before discovery starts;
   * cancelDiscovery undoes this with a single unregister.
   */
  public void startDiscovery(Context context, BluetoothListener listener) {
    this.context = context;
    this.discoveryListener = listener;
    IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    context.registerReceiver(receiver, stateFilter);
    IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    context.registerReceiver(receiver, foundFilter);
    IntentFilter finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    context.registerReceiver(receiver, finishedFilter);
    IntentFilter pairingFilter = new IntentFilter(DEVICE_REQUEST_PAIRING);
    context.registerReceiver(receiver, pairingFilter);
    mBlueAdapter.startDiscovery();
  }
}
