/*
 * Forwards the frame staged in the helper's recvBuffer, whose length is in dataLength, on a worker
 * thread. It chooses by the module byte at index 1 and the command byte at index 2. Module 1
 * frames are card replies relayed to the server. Module 6 frames are card-search results, which
 * are turned into a card packet for the server. Any exception reports a connection error and
 * closes the server socket.
 */
package com.pelvobex.nfc;

import android.os.SystemClock;

import com.pelvobex.SYDReader.CardDataProcessor;
import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.ConsantHelper;
import com.pelvobex.SYDReader.Log2;
import com.pelvobex.packet.CommandCipher;

final class NfcDispatchTask implements Runnable {
    final SYDnfcReaderHelper helper;

    NfcDispatchTask(SYDnfcReaderHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        try {
            // Byte 1 holds the module code set when the frame was built; any value other than 1 or
            // 6 is reported as a retryable error.
            switch (helper.recvBuffer[1]) {
                default:
                    helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, false);
                    break;

                case 1:
                    byte[] baoWenJie = new byte[4096];
                    // dataLength is overwritten with the encoded length, so after this line
                    // recvBuffer and dataLength no longer describe the same bytes.
                    this.helper.dataLength = CommandCipher.encode(this.helper.recvBuffer, this.helper.dataLength, this.helper.deviceId, baoWenJie, this.helper.sessionSeq, false);
                    Log2.debug("nfcpro", "透传数据");
                    this.helper.serverConnection.send(baoWenJie, 0, this.helper.dataLength);
                    // Command 5 marks a block-exchange reply; after a 30 ms pause the card's info
                    // is read on a new ProtocolReaderThread.
                    if (this.helper.recvBuffer[2] == 5) {
                        SystemClock.sleep(30L);
                        helper.Protocol_read_info_now();
                    }
                    break;

                case 6:
                    byte cmd = helper.recvBuffer[2];
                    if (cmd == 0x01) {
                        byte[] packet;
                        // Byte 5 is the search status, and 0 means a card answered.
                        byte response = helper.recvBuffer[5];
                        byte[] cardData = new byte[2048];
                        if (response == 0) {
                            // Card data starts at index 6 and excludes the 3 trailing bytes
                            // (checksum low, checksum high, tail), so a 20-byte frame yields 20 -
                            // 3 - 6 = 11 bytes.
                            System.arraycopy(helper.recvBuffer, 6, cardData, 0, helper.dataLength - 3 - 6);
                            Log2.error("nfcpro", "寻卡获取到的数据为 :");
                            Commen.printhax(cardData, helper.dataLength - 3 - 6, "nfcpro", 'e');
                            packet = new byte[4096];
                            int packetLength = CardDataProcessor.buildCardPacket(helper.dataLength - 3 - 6, cardData, packet, helper.sessionSeq);
                            if(packetLength<8)
                            {
                                helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY,false);
                            }
                            helper.serverConnection.send(packet, 0, packetLength);
                            return;
                        }
                        // Reached only when the status byte is nonzero.
                        helper.err_tip(ConsantHelper.IDCARD_NOT_FOUND, false);
                    }else if(cmd == 0x03){
                        Log2.debug("nfcpro", "关闭天线" + helper.recvBuffer[5]);
                    }
                    break;

            }

        } catch (Exception e) {
            // err_tip already calls close(), which sets workState to 5 and closes the socket; the
            // explicit close below repeats that and only logs its own failure.
            helper.err_tip(ConsantHelper.CONNECT_TO_SERVER_ERROR, false);
            try {
                helper.serverConnection.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
