/*
 * Wraps an Android NFC type B tag as a command channel held in one shared tag field. parseIntent
 * or connectTag fills that field and opens the connection, transceive exchanges raw command bytes,
 * and close releases the connection. transceive sends only when the field is set and connected, so
 * one of the connect methods must run first. Connect errors are logged and swallowed, so callers
 * see a failure only as null from transceive.
 */
package cn.com.ralvivan.sdkdefault.transport;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Parcelable;

import cn.com.ralvivan.helper.ByteUtil2;
import cn.com.ralvivan.sdkdefault.mediator.card.SenterLog;

import java.io.IOException;

public class NfcCardChannel {
	private NfcB tag = null;

	/**
	 * Reads the NfcB tag from an NFC intent and connects to it.
	 * 
	 * @param intent
	 */
	public final void parseIntent(Intent intent) {
		SenterLog.error("SENTER.STAGE_LOG", "parsenfc");
		Tag ttag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// NfcB.get yields null for a tag without NfcB support, and the field is overwritten even
		// then, which drops any earlier tag.
		tag = NfcB.get(ttag);
		if (tag != null) {
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] msgs;
			// The NDEF messages are only logged, and the empty-record message built otherwise is
			// never read, so neither branch affects the connection below.
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
					SenterLog.error("SENTER.NFC_CARD_LOG", "" + msgs[i]
							+ " ");
				}
			} else {
				// Unknown tag type
				msgs = new NdefMessage[1];
				byte[] empty = new byte[0];
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs[0] = msg;
			}
			try {
				if (tag != null) {
					tag.connect();
				} else {
					return;
				}
			} catch (IOException e) {
				// After a failed connect, the tag stays stored, so hasTag still returns true while
				// transceive returns null.
				e.printStackTrace();
				SenterLog.error("SENTER.NFC_CARD_LOG", "connect error");
			}
			SenterLog.error("SENTER.STAGE_LOG", "parsenfc ok");
		}
	}

	/**
	 * Establish communication with the given tag.
	 * 
	 * @param tag
	 */
	public final void connectTag(Tag tag) {
		this.tag = NfcB.get(tag);
		try {
			if (this.tag != null) {
				this.tag.connect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Determines whether a tag is available
	 * 
	 * @return true if a tag is available, false otherwise
	 */
	public final boolean hasTag() {
		if (tag == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends a command to the tag and returns its response, or null on failure.
	 * @param apdu
	 * @return
	 */
	public final byte[] transceive(byte[] apdu) {
		byte[] tagSend = null;
		SenterLog.error("SENTER.NFC_CARD_LOG", "" + ByteUtil2.toHexString(apdu));
		if (tag != null) {
			try {
				if (tag.isConnected()) {
					SenterLog.error("SENTER.NFC_CARD_LOG", "myTag.transceive start");
					tagSend = tag.transceive(apdu);
					SenterLog.error("SENTER.NFC_CARD_LOG", "myTag.transceive success");
					// A reply shorter than 2 bytes triggers one resend of the same command, and
					// that second reply is kept whatever its length.
					if (tagSend.length < 2) {
						SenterLog.error("SENTER.NFC_CARD_LOG", "nfc try write");
						SenterLog.error("SENTER.NFC_CARD_LOG", "" + ByteUtil2.toHexString(apdu));
						tagSend = tag.transceive(apdu);
					}

				}
			} catch (Exception e) {
				// If the resend throws, tagSend still holds the first short reply, and that reply
				// is returned.
				e.printStackTrace();
				SenterLog.error("SENTER.NFC_CARD_LOG", "" + e.getMessage());
			}
		} else {
			SenterLog.error("SENTER.NFC_CARD_LOG","");
		}
		SenterLog.error("SENTER.NFC_CARD_LOG", "" + ByteUtil2.toHexString(tagSend));
		return tagSend;
	}

	/**
	 * Turn off access
	 */
	public final synchronized void close() {
		SenterLog.error("SENTER.STAGE_LOG", "close");
		// The field is not cleared, so hasTag keeps returning true after close.
		try {
			if (tag != null) {
				tag.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		SenterLog.error("SENTER.STAGE_LOG", "close ok");
	}
}
