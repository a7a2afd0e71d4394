/*
 * Reacts to Bluetooth broadcasts. Adapter state changes are only logged, devices that are found
 * and have a name are passed to the client's discoveryListener, and the end of discovery is
 * forwarded to that same listener.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothStateReceiver extends BroadcastReceiver
{
  final BluetoothClient client;

  BluetoothStateReceiver(BluetoothClient client)
  {
    this.client = client;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
      // Integer.MIN_VALUE as the default matches no case, so an intent without the state extra
      // logs nothing.
      switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
      case BluetoothAdapter.STATE_OFF:
        Log2.verbose("BluetoothClient", "蓝牙关闭成功!");
        break;
      case BluetoothAdapter.STATE_TURNING_ON:
        Log2.verbose("BluetoothClient", "蓝牙正在关闭...");
        break;
      case BluetoothAdapter.STATE_ON:
        Log2.verbose("BluetoothClient", "蓝牙打开成功!");
        break;
      case BluetoothAdapter.STATE_TURNING_OFF:
        Log2.verbose("BluetoothClient", "蓝牙正在打开...");
        break;
      }
    }
    else if (action.equals("android.bluetooth.device.action.FOUND")) {
      BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      Log2.verbose("BluetoothClient", "蓝牙设备: " + device.getName() + ", 地址: " + device.getAddress());
      // Devices whose name is null are logged but never passed on, so the listener only sees named
      // devices.
      if (device.getName() != null)
        this.client.discoveryListener.onBluetoothDeviceFound(device);
    }
    else if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
      Log2.verbose("BluetoothClient", "蓝牙搜索完成!");
      // The listener is called on every discovery-finished broadcast, even when no device was
      // found.
      this.client.discoveryListener.onBluetoothDiscoveryFinished();
    }
    else
      action.equals("android.bluetooth.device.action.PAIRING_REQUEST");
  }
}
