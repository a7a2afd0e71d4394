/*
 * Talks to the reader over Bluetooth Low Energy: commands go out as characteristic writes and
 * replies come back as notifications. open starts a GATT connection and polls the connected flag.
 * The callback chain sets that flag only after the connection, service discovery, a delayed
 * enableNotification and the descriptor write that follows. exchange clears the receive buffer,
 * writes the command and polls frameComplete. Meanwhile onCharacteristicChanged appends each
 * notification on the Bluetooth callback thread and decides when a whole frame has arrived. Both
 * sides share receiveBuffer, receiveLength and frameComplete, so the lock lets only one exchange
 * run at a time.
 */
package evdezo.cc.ht30x.v3;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import evdezo.cc.common.AppConfig;
import evdezo.cc.common.ByteUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleReader extends SppBaseReader {
  private static String LOG_TAG = "HTBLEReader";
  /**
   * onServicesFound matches characteristics against WRITE_UUID and NOTIFY_UUID, ignoring case.
   * enableNotification uses SERVICE_UUID to find the service.
   */
  public static String SERVICE_UUID = "0000ff00-0000-1000-8000-00805f9b34fb";
  public static String WRITE_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";
  public static String NOTIFY_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
  BluetoothGatt gatt = null;
  BluetoothAdapter adapter = null;
  private String address;
  private BluetoothGattCharacteristic writeCharacteristic = null;
  private BluetoothGattCharacteristic notifyCharacteristic = null;
  /**
   * Set true only in onDescriptorWrite. It is cleared by open, disconnect and a STATE_DISCONNECTED
   * callback.
   */
  private boolean connected = false;
  private boolean frameComplete = false;
  /**
   * The reply frame being assembled, up to 3072 bytes, which is large enough for the 2629-byte ID
   * card frame. onCharacteristicChanged fills it from receiveLength onward.
   */
  private byte[] receiveBuffer = new byte[3072];
  private int receiveLength = 0;

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public boolean open(Object obj) {
    final String add = obj.toString();
    // A live connection is reused, and obj is then ignored.
    if (isConnected()) {
      return true;
    }
    address = add;
    connected = false;
    adapter = ((BluetoothManager) context.getSystemService(
            Context.BLUETOOTH_SERVICE)).getAdapter();
    final BluetoothDevice device = adapter.getRemoteDevice(add);
    // autoConnect false asks for a direct connection. Progress arrives asynchronously through
    // gattCallback.
    gatt = device.connectGatt(context, false, gattCallback);
    if (gatt != null) {
      // Polls up to 20 times at 100 ms, so open blocks for at most about 2 seconds. That window
      // has to cover service discovery, the 500 ms pause in onServicesFound and the descriptor
      // write.
      for (int i = 0; i < 20; i++) {
        if (connected) break;
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // A connection that never became ready is torn down, so the next open starts over.
      if (!connected) {
        disconnect();
      }
    }
    return connected;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public void disconnect() {
    // connected is cleared here only when a GATT object exists.
    if (gatt != null) {
      gatt.disconnect();
      gatt.close();
      gatt = null;
      this.connected = false;
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public boolean isConnected() {
    return connected;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  protected byte[] exchange(byte[] cmd) {
    byte[] buffer = null;
    if (!isConnected()) {
      return buffer;
    }
    // Holding the lock stops a second exchange from resetting the buffer while a reply is still
    // arriving.
    synchronized (lock) {
      if (AppConfig.logEnabled) {
        Log.d(LOG_TAG, ">>" + ByteUtil.bytesToHexString(cmd));
      }
      int delay = 5;
      // Reset before writing so that bytes from an earlier reply cannot complete this frame.
      // Zeroing also stops a stale byte 1 from triggering the ID card wait.
      receiveLength = 0;
      frameComplete = false;
      Arrays.fill(receiveBuffer,(byte)0);
      writeData(cmd);
      // Up to 1000 polls. A normal reply sleeps 2 ms per poll, about 2 seconds at most. Once byte
      // 1 reads 0x10, the sleep grows to 25 ms and the loop stops after poll 60, so an ID reply
      // that starts at once waits about 1.5 seconds.
      for (int i = 0; i < 1000; i++) {
        if(!frameComplete){
          if(receiveBuffer[1] == 0x10) { //ID卡数据超过一个包，等待更多的数据,适当增加延迟
            delay = 25;
            if(i > 60) break;//超时
          }else {
            delay = 2;
          }
        }

        // A reply counts only when it is complete and longer than 3 bytes, and it is copied out at
        // exactly receiveLength bytes. On timeout, buffer stays null.
        if (frameComplete && receiveLength > 3 ) {
            buffer = new byte[receiveLength];
            System.arraycopy(receiveBuffer, 0, buffer, 0, receiveLength);
            break;
        }else if(!frameComplete){
          try {
            Thread.sleep(delay);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return buffer;
  }

  private final BluetoothGattCallback gattCallback =
      new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
          if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 连接成功
            // 开启发现服务
            Log.e("log_state", "连接成功");
            // Discovery starts the chain that ends with onDescriptorWrite setting connected.
            BleReader.this.gatt.discoverServices();
          } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // 连接失败
            Log.e("log_state", "连接失败");
            // Clearing connected here makes exchange refuse to send and makes open report failure.
            BleReader.this.connected = false;
            BleReader.this.gatt.close();
            BleReader.this.gatt.disconnect();
          }
          super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
          super.onServicesDiscovered(gatt, status);
          if (status == BluetoothGatt.GATT_SUCCESS) {
            // 发现服务
            onServicesFound(gatt.getServices());
          }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
          super.onCharacteristicChanged(gatt, characteristic);
          byte[] data = characteristic.getValue();
          // 接收到了数据
          ByteUtil.LogByteArray("<<",data,data.length);
          // Appends at receiveLength without resetting, because one reply can span several
          // notifications.
          System.arraycopy(data, 0, receiveBuffer, receiveLength, data.length);
          receiveLength += data.length;
          ByteUtil.LogByteArray("<<",data,data.length);
          // A frame starts with 0x7F. When byte 1 is 0x10 it is an ID card reply, complete at 2629
          // bytes. Otherwise byte 2 counts the bytes after the 3-byte header. For example, 7F 01
          // 05 followed by five bytes gives receiveLength 8, and 5 <= 8 - 3 marks the frame
          // complete.
          if (receiveBuffer[0] == 0x7F){
            if(receiveBuffer[1] == 0x10) {//for ID
              if(receiveLength >= 2629) {
                  frameComplete = true;
              }
            }else{
              if((receiveBuffer[2] & 0xFF) <= receiveLength - 3) {
                  frameComplete = true;
              }
            }
          }


        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {
          super.onCharacteristicRead(gatt, characteristic, status);
          if (status == BluetoothGatt.GATT_SUCCESS) {
            // 成功读取数据
            byte[] data = characteristic.getValue();
            Log.e("log_read", (data[0]) + "");
          }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
              // 写入成功
              Log.e(LOG_TAG, "onCharacteristicWrite Success");
            } else {
              // 写入失败
              Log.e(LOG_TAG, "onCharacteristicWrite Failer");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int status) {
          super.onDescriptorRead (gatt, descriptor, status);
          Log.e(LOG_TAG, String.format("onDescriptorWrite status=%d",status));
          // A descriptor write of any status marks the link ready and ends the wait in open.
          connected = true;
        }

      };

  /**
   * Logs the read, notify and write properties of each characteristic and keeps those whose UUIDs
   * match WRITE_UUID or NOTIFY_UUID. A later match replaces an earlier one.
   */
  private void onServicesFound(List<BluetoothGattService> services) {
    if (services != null) {
      for (BluetoothGattService service : services) {
        List<BluetoothGattCharacteristic> list = service.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : list) {
          int properties = characteristic.getProperties();
          if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            Log.e("info", "可读" + characteristic.getUuid().toString());
          }
          if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            Log.e("info", "通知" + characteristic.getUuid().toString());
          }
          if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            Log.e("info", "可写" + characteristic.getUuid().toString());
          }
          if (characteristic.getUuid().toString()
              .equalsIgnoreCase(WRITE_UUID)) {
            writeCharacteristic = characteristic;
          }
          if (characteristic.getUuid().toString()
              .equalsIgnoreCase(NOTIFY_UUID)) {
            notifyCharacteristic = characteristic;
          }
        }
      }
      // Notification setup runs on a new thread after a 500 ms pause and uses the gatt field
      // rather than the callback argument.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          enableNotification(gatt, UUID.fromString(SERVICE_UUID),
              UUID.fromString(WRITE_UUID));
        }
      }).start();

    }
  }

  /**
   * Returns false when the service is missing, when no notify or indicate characteristic has that
   * UUID, or when setCharacteristicNotification fails. Otherwise it writes every descriptor with
   * the enable-notification value, or the enable-indication value for indicate-only
   * characteristics, and returns true whatever those writes return.
   */
  public boolean enableNotification(BluetoothGatt gatt, UUID serviceUuid,
                                            UUID characteristicUuid) {
    boolean success = false;
    BluetoothGattCharacteristic characteristic = null;
    BluetoothGattService service = gatt.getService(serviceUuid);

    if (service == null) {
      return success;
    }

    characteristic = findCharacteristic(service, characteristicUuid);

    if (characteristic == null) {
      return success;
    }

    success = gatt.setCharacteristicNotification(characteristic, true);

    if (!success) {
      return success;
    }

    List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
    for (BluetoothGattDescriptor descriptor : list) {
      if (descriptor == null) {
        continue;
      }

      if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
        descriptor
            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
        descriptor
            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
      }

      gatt.writeDescriptor(descriptor);
    }

    return success;
  }

  /**
   * Works in two passes. A matching characteristic with the notify property wins; failing that,
   * one with the indicate property; otherwise the result is null. A UUID match that supports
   * neither is never returned.
   */
  private BluetoothGattCharacteristic findCharacteristic(
      BluetoothGattService service, UUID characteristicUuid) {
    BluetoothGattCharacteristic match = null;
    List<BluetoothGattCharacteristic> characters = service.getCharacteristics();
    for (BluetoothGattCharacteristic c : characters) {
      if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
        continue;
      }

      if (characteristicUuid.equals(c.getUuid())) {
        match = c;
        return match;
      }
    }

    for (BluetoothGattCharacteristic c : characters) {
      if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
        continue;
      }

      if (characteristicUuid.equals(c.getUuid())) {
        match = c;
        break;
      }
    }

    return match;
  }

  /**
   * This reader does its I/O in exchange, so these two give no response.
   */
  @Override
  protected boolean checkResponse(byte[] cmd) {
    return false;
  }

  @Override
  protected byte[] readResponse() {
    return null;
  }

  /**
   * Sends data through notifyCharacteristic. Nothing is sent when data is null or before
   * onServicesFound has set that characteristic. The reply arrives through
   * onCharacteristicChanged.
   */
  public void writeData(byte[] data) {
    if (notifyCharacteristic != null && data != null) {// 写入一个特征。
      notifyCharacteristic.setValue(data);
      gatt.writeCharacteristic(notifyCharacteristic);
    }
  }
}
