/*
 * Re-posts itself every 60 ms on the client's handler while keepAlive is set, closing and
 * reconnecting the NfcB link each time. A missing link or any failure reports tag lost, and a
 * cleared flag cancels the cycle.
 */
package com.syrirex.sdk.nfc;

import com.syrirex.sdk.utils.CardCode;

class NfcKeepAliveTask implements Runnable {
	final NfcReadClient client;

	NfcKeepAliveTask(NfcReadClient nfcReadClient) {
		this.client = nfcReadClient;
	}

	public void run() {
		if (this.client.keepAlive) {
			try {
				if (this.client.nfcB != null) {
					this.client.nfcB.close();
					this.client.nfcB.connect();
					if (this.client.nfcB.isConnected()) {
						// Reschedules only after a successful reconnect, so a connect that does
						// not hold ends the cycle silently.
						this.client.getHanlder().postDelayed(
								this.client.keepAliveTask, 60);
					}
				} else {
					this.client.readResult(CardCode.KT8000_NFC_TagLost, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.client.readResult(CardCode.KT8000_NFC_TagLost, null);
			}
		} else {
			this.client.removeCallbacks();
		}
	}
}
