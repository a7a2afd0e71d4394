/*
 * Reads the card's info on its own thread. On success it masks the info with packmsg, wraps it as
 * a module 1, command 7 frame in the helper's recvBuffer and hands it to a new NfcDispatchTask. A
 * non-positive reader status or any exception sets workState to 5 and reports a retryable error.
 */
package com.pelvobex.nfc;

import com.pelvobex.SYDReader.ConsantHelper;

final class ProtocolReaderThread extends Thread
{
    final SYDnfcReaderHelper helper;
    byte[] recvBuffer =  new byte[4096];
    /**
     * One-element array used as an out-parameter for the number of bytes readInfo wrote.
     */
    int[] recvLength = new int[1];
    ProtocolReaderThread(SYDnfcReaderHelper helper)
    {
        super();

        this.helper = helper;
    }

    public final void run()
    {
        try
        {
             int readerStatus = this.helper.cardReader.readInfo(recvBuffer, recvLength);
            if(readerStatus>0){
                this.helper.packmsg(recvBuffer, recvLength[0]);
                this.helper.dataLength = this.helper.protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x07, recvBuffer, recvLength[0], this.helper.recvBuffer);
                this.helper.deal_nfc_out();
            }else{
                this.helper.workState = 5;
                this.helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
            }
        }
        catch (Exception e)
        {
            this.helper.workState = 5;
            this.helper.err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
            e.printStackTrace();
        }
    }
}
