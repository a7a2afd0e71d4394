/*
 * Keeps two lists in step: device objects in devices and their text rows in labels, so a tapped
 * row's position picks its device. One receiver, registered in onCreate and unregistered in
 * onDestroy, feeds both the discovery results and the adapter switching on.
 */
package com.jalnovia.skymarketing.cardRead;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnovia.skymarketing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices and those that discovery finds, once Bluetooth is on (at the start or
 * when it comes on while the list is open); the tapped one is returned with RESULT_OK in EXTRA_DEVICE_ADDRESS
 * and EXTRA_DEVICE_NAME.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter adapter;
	private ArrayAdapter<String> labels;
	/**
	 * Row i of labels describes devices.get(i), since add appends to both together and nothing
	 * removes.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the state change is taken as ACTION_FOUND, the only other
			// action in the filter.
			if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
				listDevices();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first, so leaving without a choice returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		labels = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.devices);
		list.setAdapter(labels);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.cancelDiscovery();
				BluetoothDevice device = devices.get(position);
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress())
						.putExtra(EXTRA_DEVICE_NAME, device.getName()));
				finish();
			}
		});
		adapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
		// With Bluetooth off, the bonded set comes back empty and discovery does not start, so the
		// list fills later when STATE_ON arrives.
		listDevices();
	}

	private void listDevices() {
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			add(device);
		}
		adapter.startDiscovery();
	}

	private void add(BluetoothDevice device) {
		// BluetoothDevice equality compares addresses, so a device that is both bonded and found,
		// or listed again after Bluetooth comes back on, gets one row.
		if (!devices.contains(device)) {
			devices.add(device);
			labels.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onDestroy() {
		adapter.cancelDiscovery();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
