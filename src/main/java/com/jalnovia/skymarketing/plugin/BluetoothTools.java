/*
 * Lets the web layer pick a Bluetooth device. deviceList checks for an adapter, asks the system to
 * turn Bluetooth on if it is off, then opens DeviceListActivity. onActivityResult turns the chosen
 * device into a callback. Only the picker result, requested with SELECT_IDCARD_CONNECT_DEVICE,
 * produces a callback; results under the other request codes are logged and dropped. The adapter
 * is looked up again on each deviceList call and kept in a field.
 */
package com.jalnovia.skymarketing.plugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.jalnovia.skymarketing.cardRead.DeviceListActivity;

import org.json.JSONArray;

public class BluetoothTools extends Plugin {

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_SET_SERVER = 2;

    private static final int READ_ICCID_CONNECT_DEVICE = 3;
    private static final int READ_IDCARD_CONNECT_DEVICE = 4;
    private static final int SELECT_IDCARD_CONNECT_DEVICE = 1024;

    private BluetoothAdapter mBluetoothAdapter = null;
    
	public BluetoothTools(IIpuMobile wademobile) {
        super(wademobile);
	}
	
    public void deviceList(JSONArray jsonArray)throws Exception{
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Check device has Bluetooth and that it is turned on
        if (mBluetoothAdapter == null) {
            // No adapter means the device has no Bluetooth; the toast is the only feedback, and no
            // callback is sent to the caller.
            Toast.makeText(this.context, "该设备不支持蓝牙功能", Toast.LENGTH_LONG).show();
            
        }else{
        	
            if (!mBluetoothAdapter.isEnabled()) {
                Log.e("blue", "activity isEnabled");
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The picker below is launched right after this request, without waiting for its
                // result.
                startActivityForResult(enableIntent, REQUEST_SET_SERVER);
            }

            Intent serverIntent = new Intent(this.context, DeviceListActivity.class);
            startActivityForResult(serverIntent, SELECT_IDCARD_CONNECT_DEVICE);
        }
        
    }
	   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MAIN", "onActivityResult: requestCode=" + requestCode
                + ", resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_SET_SERVER:
                // When the request to enable Bluetooth returns
                break;
                
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    // The regex accepts six colon-separated hex pairs such as "00:1A:7D:DA:71:13";
                    // whether it matches or not, this case ends without a callback.
                    if (!address
                            .matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                        break;
                    }
                }
                break;
            case SELECT_IDCARD_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String Blueaddress = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String btName = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_NAME);

                    IData btData = new DataMap();
        	    	btData.put("btName", btName);
        	    	// Colons become dashes before the address is sent, so "00:1A:7D:DA:71:13"
        	    	// becomes "00-1A-7D-DA-71-13"; a cancelled picker sends nothing back.
        	    	btData.put("address",    Blueaddress.replace(":", "-"));
                    super.callback(btData.toString());
                }
                break;
            case READ_ICCID_CONNECT_DEVICE:
                break;

            case READ_IDCARD_CONNECT_DEVICE:
                break;
            default:
                break;
        }
    }


}
