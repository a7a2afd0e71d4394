/*
 * Pings the reader while the OTG connection stays open: when no read is flagged it sends 64 zero
 * bytes every 2 s, and during a read it only sleeps 3 s.
 */
package com.syrirex.sdk.otg;

import com.syrirex.sdk.utils.LogUtils;

class StatusPollThread extends Thread {
	final OtgReadClient client;

	StatusPollThread(OtgReadClient client) {
		super();
		this.client = client;
	}

	public void run() {
		super.run();

		while (this.client.connection != null) {
			try {
				if (this.client.readFlag) {
					Thread.sleep(3000L);
				} else {
					byte[] data = new byte[64];
					// Logs the bulk transfer result, which is negative on failure.
					LogUtils.e("" + this.client.connection.bulkTransfer(this.client.outEndpoint, data, 64,
							1000));
					Thread.sleep(2000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
