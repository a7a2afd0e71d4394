package com.syrirex.sdk.nfc;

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
						this.client.getHanlder().postDelayed(
								this.client.keepAliveTask, 60);
					}
				} else {
					this.client.readResult(209, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.client.readResult(209, null);
			}
		} else {
			this.client.removeCallbacks();
		}
	}
}
