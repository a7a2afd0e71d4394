/*
 * Reads ID cards through a POS terminal's contactless PICC API behind the IPOSCardReader
 * interface; the IC card methods report no card and return empty data. init must run first so that
 * piccManager is set. findIDCard opens the PICC and starts a background search that calls back
 * once a card connects. After that, transceive relays commands to the card.
 */
package com.renletro.reader.pos;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;
import com.pax.idcard.IdCardReader;

/** 
 * 百富pos机读身份证
 */
public class BaifuPosReader implements IPOSCardReader {

    String  TAG = getClass().getName();
    PiccManager piccManager;
    private IdCardReader idCardReader;

    @Override
    public void init() {
        try {
            piccManager = PiccManager.getInstance();
        } catch (PiccException e) {
            Log.d(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean findICCard() {
		return false;
    }

    @Override
    public void stopFindICCard() {

    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback callback) {

        try {
            // Returns true once the search has started, not when a card is found. A PiccException
            // while opening returns false.
            piccManager.piccOpen();
            idCardReader = IdCardReader.getInstance();
            findCardInAsyncTask(callback);

            return true;
        } catch (PiccException e) {
            Log.d(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void stopFindIDCard() {

        try{
            // Pairs with the piccOpen in findIDCard, and the retry path calls it before reopening.
            piccManager.piccClose();
        } catch (PiccException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean icCardPowerOn() {
        return false;
    }

    @Override
    public void icCardPowerOff() {

    }

    @Override
    public byte[] icCardTransmitApdu(byte[] commond) {
		return new byte[0];
    }

    @Override
    public byte[] transceive(byte[] command) {

        byte[] reply = idCardReader.exePiccCommand(command);

        // 在响应末尾补一个 0x00 字节
        int length = reply.length;
        // For example, a 3-byte reply gives a 4-byte result whose last byte is 0x00.
        byte[] result = new byte[length + 1];

        System.arraycopy(reply, 0, result, 0, length);
        result[length] = 0x00;

        return result;
    }

    public void findCardInAsyncTask(NfcAdapter.ReaderCallback callback) {
        new AsyncTask<Void, Void, Tag>() {

            @Override
            protected Tag doInBackground(Void... params) {
                try {
                    idCardReader.scanForIdCard();
                    // A 20 ms pause separates the scan from the connect attempt.
                    SystemClock.sleep(20);
                    if (idCardReader.connect()) {
                        Log.d(TAG, "connect idCard success !");
                        // The callback gets a null Tag, so it has to talk to the card through
                        // transceive rather than through the tag.
                        callback.onTagDiscovered(null);
                    } else {
                        // On a failed connect the PICC is closed, then opened again with a fresh
                        // task that repeats the search.
                        stopFindIDCard();
                        // Each retry starts a new task, so the search continues until a connect
                        // succeeds or a PiccException ends it.
                        findIDCard(callback);
                    }
                    return null;
                } catch (PiccException e) {
                    Log.d(TAG, "Picc errCode=" + e.exceptionCode);
                    return null;
                }
            }
        }.execute();

    }

}
