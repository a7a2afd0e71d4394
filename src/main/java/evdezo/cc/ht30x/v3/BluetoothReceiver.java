/*
 * Registers as a broadcast receiver that takes no action on any intent it receives. It holds a PIN
 * string field.
 */
package evdezo.cc.ht30x.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothReceiver extends BroadcastReceiver {
  String pin = "1234"; //此处为你要连接的蓝牙设备的初始密钥，一般为1234或0000

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
