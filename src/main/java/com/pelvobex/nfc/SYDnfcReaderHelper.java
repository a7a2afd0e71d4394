/*
 * Drives one identity-card read by relaying between an NfcB card and a remote server over
 * SocketClient. readCardWithIntent connects and asks the server for a session (the preoccupy
 * step), then starts a card search. From then on server packets arrive through OnRecServerData and
 * are handled by SocketResponseTask, which passes card commands to sendNfc; NfcDispatchTask sends
 * the card's reply frames back to the server. These worker threads and the calling thread
 * coordinate through shared fields such as workState, resultCode, sessionSeq, recvBuffer and
 * dataLength, and results and errors reach the caller as Handler messages. setTheServer and isNFC
 * must run before readCardWithIntent, because they create serverConnection and cardReader.
 */
package com.pelvobex.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pelvobex.Protocol.FrameCodec;
import com.pelvobex.SYDReader.BluetoothDataListener;
import com.pelvobex.SYDReader.CardDataProcessor;
import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.ConsantHelper;
import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.SYDReader.Log2;
import com.pelvobex.SYDReader.NfcCardReader;
import com.pelvobex.SYDReader.PacketBuilder;
import com.pelvobex.SYDReader.SYDReaderHelper;
import com.pelvobex.SYDReader.SocketClient;
import com.pelvobex.packet.CommandCipher;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered as the SocketClient listener in setTheServer, so server data arrives through
 * OnRecServerData.
 */
public class SYDnfcReaderHelper implements BluetoothDataListener {

    private Handler handler;

    /**
     * Filled by SocketResponseTask when the server returns the parsed card; setIdentityCard can
     * also set it.
     */
    IdentityCardZ identityCard;

    /**
     * Created in setTheServer; connect_server, close and every send dereference it, so it must be
     * set first.
     */
    SocketClient serverConnection;

    private String proxyHost;

    private int proxyPort;

    private String serverHost;

    private int serverPort;
    private NfcB nfcB;
    private Context context;

    /**
     * Created in isNFC once the NfcB tag connects; sendNfc and ProtocolReaderThread use it for
     * every card exchange.
     */
    NfcCardReader cardReader;
    private final int stateReady = 1;
    private final int stateSending = 2;
    private final int stateWaiting = 3;
    private final int stateDone = 4;
    private final int stateError = 5;
    private final int stateTimeout = 6;


    private final int cmdInit = 1;
    private final int cmdRead = 2;
    private final int cmdWrite = 4;
    private final int cmdVerify = 5;
    private final int cmdSelect = 6;
    private final int cmdExtra = 7;
    private final int cmdEnd = 8;
    private final int cmdAbort = 9;

    /**
     * Outcome of the current read as polled by readCardWithIntent: 0 means pending, 1 means
     * SocketResponseTask parsed the card, and -1 is set by err_tip.
     */
    int resultCode = 0;
    /**
     * Session sequence sent with every CommandCipher packet; it is reset to FFFF before each
     * preoccupy request and replaced by the sequence the server returns.
     */
    String sessionSeq = "FFFF";
    /**
     * Read-loop state shared across threads: 0 sends a preoccupy request, 1 waits for its reply, 2
     * means a session was granted so the card search starts, 3 restarts the outer attempt, 4 means
     * refused so preoccupy is resent, and 5 means error (set by close and by worker failures).
     */
    int workState = 0;
    private int retryCount = 3;

    /**
     * Raw card data from the final server reply, returned by getIDCardAllinfo; it stays null until
     * a read succeeds.
     */
    byte[] identityInfoBytes = null;

    /**
     * Status decoded from the 0201 unit of the latest server reply; a nonzero value means the
     * server refused the request.
     */
    int responseCode = 0;
    private int retryLimit = 5;
    CardDataProcessor cardDataProcessor = null;
    /**
     * Outbound frame staged for NfcDispatchTask, with dataLength giving its length. sendNfc and
     * ProtocolReaderThread overwrite it before each dispatch, so only one dispatch can be
     * outstanding without one frame replacing another.
     */
    byte[] recvBuffer = new byte[4096];
    int dataLength = 0;
    /**
     * Device identifier sent inside every CommandCipher packet; the constructor replaces it
     * through getDeviceId.
     */
    String deviceId = "0";

    FrameCodec protocolCodec;
    /**
     * Reads the device id through TelephonyManager at once, so context must already support
     * getSystemService.
     */
    public SYDnfcReaderHelper(Handler handler, Context context) {
        this.handler = null;
        this.handler = handler;
        this.context = context;
        getDeviceId();
        this. protocolCodec = new FrameCodec();
    }

    /**
     * Builds uppercase hex, two characters per byte, from the first len bytes with the high nibble
     * first; for the bytes 0x0A, 0xFF it returns 0AFF. len must not exceed buf.length.
     */
    private String ByteArrayToHexString(byte[] buf, int len) {
        String hexString = "";
        String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
        for (int i = 0; i < len; i++) {
            int value = buf[i];
            // Masking with 255 undoes sign extension, so byte -1 becomes 255 before the nibble
            // shifts.
            value &= 255;
            hexString = hexString + hex[(value >> 4 & 0xF)];
            hexString = hexString + hex[(value & 0xF)];
        }
        return hexString;
    }

    /**
     * context must be an Activity, because the cast throws otherwise.
     */
    private void DisableSystemNFCReaderMode() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode((Activity)this.context);
        }
    }

    /**
     * Each call starts a new SocketResponseTask thread, and these threads are not ordered against
     * each other.
     */
    private void deal_socket_out() {
        Thread dealsocketThread = new Thread(new SocketResponseTask(this) );
        dealsocketThread.start();
    }

    /**
     * Reports an error to the handler and ends the read. msgCodeDel must be zero or negative
     * because it is negated to index ERROR_NUM and ERROR_DESC, so code -2 reads entry 2. close()
     * sets workState to 5, and resultCode becomes -1 so the wait loop in readCardWithIntent
     * returns.
     */
    final void err_tip(int msgCodeDel, boolean reConnect) {
        Message msg = this.handler.obtainMessage();
        msg.what = msgCodeDel;

        msg.arg1 = ConsantHelper.ERROR_NUM[(0 - msgCodeDel)];
        msg.obj = ConsantHelper.ERROR_DESC[(0 - msgCodeDel)];
        this.handler.sendMessage(msg);
        close();
        resultCode = -1;
    }

    private void getDeviceId() {
        // TelephonyManager.getDeviceId needs the phone-state permission; when it returns null, a
        // fixed fallback id is used.
        TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = manager.getDeviceId();
        if (deviceId == null) {
            deviceId = "2015102615231234";
        }
        this.deviceId = deviceId;
        // Also stored in the static SYDReaderHelper.deviceId, which is shared with that class.
        SYDReaderHelper.deviceId = deviceId;
    }


    /**
     * Decodes a server frame, read from index 0 of recvBuf, and carries out its card command:
     * module 2 relays a masked payload to the card and module 5 starts a card search. The card's
     * answer is framed into recvBuffer and dispatched to NfcDispatchTask, and the method returns
     * true only when that dispatch happens.
     */
    final boolean sendNfc(byte[] recvBuf, int offset, int len) throws IOException {


        byte[] payload = new byte[2048];

        int[] rcvBuflen = new int[1];
        byte[] sendBuf = new byte[2048];

        int[] sendBuflen = new int[1];

        /*解析*/
        int encodeResult = protocolCodec.decodeFrame(recvBuf, len, payload, rcvBuflen);
        // decodeFrame returning 0 means the frame parsed; any other value makes sendNfc return
        // false.
        if (encodeResult == 0) {
            // Only modules 2 and 5 are accepted; any other module returns false.
            if(!((recvBuf[1] == (byte)0x02) || (recvBuf[1] == (byte)05))){
                Log2.error("nfcpro", "数据发送方向不正确");
                return false;
            }
            switch (recvBuf[1]) {


                case 0x02:
                    // Removes the length-based XOR mask (see packmsg) in place before the bytes
                    // are copied out as the card command.
                    unpackmsg(payload,rcvBuflen[0]);
                    byte[] command = new byte[rcvBuflen[0]];
                    for (int i = 0; i < rcvBuflen[0]; i++) {
                        command[i] = payload[i];
                    }
                    Log2.error("nfcpro", "nfc透传为 :");
                    Commen.printhax(command, rcvBuflen[0], "nfcpro", 'e');

                    // Byte 2 selects the card operation. Each reply is masked with packmsg and
                    // framed as module 1 with a command code; commands 7 and 6 are answered under
                    // codes 4 and 5. For command 1, encodeResult keeps the decode result of 0.
                    if (recvBuf[2] == 0x01) {
                        cardReader.transceive(command, sendBuf, sendBuflen);
                        packmsg(sendBuf,sendBuflen[0]);
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x01, sendBuf, sendBuflen[0], recvBuffer);
                    } else if (recvBuf[2] == 0x02) {
                        encodeResult = cardReader.findCard(sendBuf, sendBuflen);
                        packmsg(sendBuf,sendBuflen[0]);
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x02, sendBuf, sendBuflen[0], recvBuffer);
                    } else if (recvBuf[2] == 0x04 || recvBuf[2] == 0x07) {
                        encodeResult = cardReader.transceiveExtended(command, sendBuf, sendBuflen);
                        packmsg(sendBuf,sendBuflen[0]);
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x04, sendBuf, sendBuflen[0], recvBuffer);
                    } else if (recvBuf[2] == 0x05 || recvBuf[2] == 0x06) {
                        encodeResult = cardReader.transceiveBlock(command, sendBuf, sendBuflen);
                        packmsg(sendBuf,sendBuflen[0]);
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x05, sendBuf, sendBuflen[0], recvBuffer);
                    } else if (recvBuf[2] == 0x08) {
                        encodeResult = cardReader.selectCard(sendBuf, sendBuflen);
                        packmsg(sendBuf,sendBuflen[0]);
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x08, sendBuf, sendBuflen[0], recvBuffer);
                    } else if (recvBuf[2] == 0x09) {
                        encodeResult = cardReader.findCard(sendBuf, sendBuflen);
                        packmsg(sendBuf,sendBuflen[0]);
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x01, (byte) 0x09, sendBuf, sendBuflen[0], recvBuffer);
                    }
                    break;

                case 0x05:
                    if (recvBuf[2] == 0x01) {
                        // Only command 1 runs a card search. The reply is framed as module 6,
                        // command 1 without the packmsg mask, which is the frame NfcDispatchTask
                        // turns into a card packet.
                        encodeResult = cardReader.findCard(sendBuf, sendBuflen);
                    }

                    // A result of -1 from the reader skips framing, and the check below then skips
                    // dispatch as well.
                    if (encodeResult != -1) {
                        dataLength = protocolCodec.encodeShortFrame((byte) 0x06, (byte) 0x01, sendBuf, sendBuflen[0], recvBuffer);
                    }

                    break;

                default:
                    return false;
            }
            // workState 5 means an error was already reported (close sets it), so no further frame
            // is sent.
            if (encodeResult != -1 && workState != stateError) {
                deal_nfc_out();
                return true;
            }
        }
        return false;
    };

    /**
     * Uses two separate try blocks so that a failure while disabling foreground dispatch still
     * lets reader mode be disabled; both failures are ignored.
     */
    public final void DisableSystemNFCMessage() {
        try {

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if ((nfcAdapter != null) && (nfcAdapter.isEnabled())) {
                nfcAdapter.disableForegroundDispatch((Activity)this.context);

            }
        } catch (Exception e) {

        }

        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if (nfcAdapter != null)
                nfcAdapter.disableReaderMode((Activity)this.context);
        } catch (Exception e) {

        }
    }

    /**
     * Routes tag intents to this activity. The PendingIntent reopens the same activity class with
     * FLAG_ACTIVITY_SINGLE_TOP, so an instance at the top of the stack receives the intent instead
     * of a new one being created. Returns false when the device has no NFC service or NFC is
     * switched off.
     */
    public final boolean EnableSystemNFCMessage() {
        boolean enabled = false;

        if (this.context.getSystemService(Context.NFC_SERVICE) != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);

            if ((nfcAdapter != null) && (nfcAdapter.isEnabled())) {
                Intent intent = new Intent(this.context, this.context
                        .getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this.context, 0, intent, 0);
                IntentFilter[] filters = new IntentFilter[0];
                if (nfcAdapter != null) {
                    nfcAdapter.enableForegroundDispatch((Activity)this.context,pendingIntent, filters, null);
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    /**
     * Flag mask passed to enableReaderMode; it is public and static and must be set before
     * EnableSystemNFCMessage(callback) runs to take effect.
     */
    public static int readerFlags = 131;

    /**
     * Reader-mode variant in which tags go straight to callback instead of arriving as intents.
     * Returns false when NFC is missing or off, or when enabling throws.
     */
    public boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback) {
        boolean result = true;
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if ((nfcAdapter != null) && (nfcAdapter.isEnabled())) {
                Bundle extras= new Bundle();
                // The platform checks every 3000 ms whether the tag is still in the field.
                extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 3000);

                nfcAdapter.enableReaderMode((Activity)this.context,
                        callback,
                        readerFlags,
                        extras);
                return true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Listener callback for server data; the read and handling happen on a new SocketResponseTask
     * thread.
     */
    @Override
    public void OnRecServerData() {
        deal_socket_out();
    }

    @Override
    public void OnRecUsbData() {
    }

    /**
     * NfcDispatchTask calls this after the card answers command 5.
     */
    public void Protocol_read_info_now() {
        new ProtocolReaderThread(this).start();
    }

    /**
     * workState is set to 5 before closing, so the read loop and sendNfc see the error even if
     * closing throws.
     */
    public void close() {
        try {
            this.workState = stateError;
            if ( serverConnection!= null)
                this.serverConnection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setTheServer to have run first; returns SocketClient's connect result.
     */
    public boolean connect_server() {
        return this.serverConnection.connect(this.serverHost, this.serverPort);
    }

    /**
     * The new thread reads recvBuffer and dataLength as they are when it runs, not as they were
     * when it was started.
     */
    void deal_nfc_out() {
        Thread dealstartcardThread = new Thread(new NfcDispatchTask(this));
        dealstartcardThread.start();
    }

    public byte[] getIDCardAllinfo() {
        return this.identityInfoBytes;
    }

    public IdentityCardZ getIdentityCard() {
        return this.identityCard;
    }

    /**
     * Returns null on every call, as getImagelen does.
     */
    public byte[] getImage() {
        return null;
    }

    public short[] getImagelen() {
        return null;
    }

    /**
     * Accepts only TECH_DISCOVERED or TAG_DISCOVERED intents whose tag supports NfcB. It connects
     * to the tag and creates cardReader, returning true only if the connection is open; connection
     * failures are logged and return false.
     */
    public boolean isNFC(Intent intent) {
        boolean flag = false;
        String action = intent.getAction();
        if (android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
        {
            Tag tag = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
            String techList[] = tag.getTechList();
            ArrayList techs = new ArrayList();
            int len = techList.length;
            for(int i = 0; i < len; i++)
            {
                String tech = techList[i];
                techs.add(tech);
            }

            if(techs.contains("android.nfc.tech.NfcB"))
            {
                nfcB = NfcB.get(tag);
                try {
                    nfcB.connect();
                    if(nfcB.isConnected())
                    {
                        cardReader = new NfcCardReader(nfcB);
                        flag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Performs the same NfcB check and connection as isNFC(Intent), for a Tag obtained directly,
     * such as from a reader-mode callback.
     */
    public boolean isNFC(Tag tag) {
        String techList[] = tag.getTechList();
        ArrayList techs = new ArrayList();
        int len = techList.length;
        for (int i = 0; i < len; i++) {
            String tech = techList[i];
            techs.add(tech);
        }
        if (techs.contains("android.nfc.tech.NfcB")) {
            nfcB = NfcB.get(tag);
            try {
                nfcB.connect();
                if (nfcB.isConnected()) {
                    cardReader = new NfcCardReader(nfcB);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * XORs the first len bytes in place with the low byte of len, so applying it twice restores
     * the data. For example, len 3 gives mask 0x03 and turns 0x10 into 0x13, while len 256 gives
     * mask 0 and leaves the data unchanged.
     */
    public void packmsg(byte[] data,int len)
    {
        byte initMask = 0x00;
        initMask = (byte)(initMask^(len&0xff));
        for(int i = 0;i<len;i++)
        {
            data[i] = (byte)(data[i]^initMask);
        }
    }

    /**
     * Blocks the calling thread with sleeps and socket sends until the card is read, an error is
     * reported or seconds elapse. It runs up to three outer attempts; each sends preoccupy
     * requests until the server grants a session, then starts the card search and polls
     * resultCode.
     */
    public void readCardWithIntent(Intent intent, int seconds) {
        long endTime;
        boolean firstTime;
        long totalTime;
        if (!connect_server()) {
            err_tip(ConsantHelper.CONNECT_TO_SERVER_ERROR, true);
            return;
        }

        {
            retryLimit = 5;
            if (cardDataProcessor == null) {
                cardDataProcessor = new CardDataProcessor();
            }
        }
        // seconds becomes a deadline on the uptime clock; 10 seconds gives uptimeMillis() + 10000.
        totalTime = seconds * 1000;
        endTime = SystemClock.uptimeMillis() + totalTime;
        firstTime = true;
        // retryCount is decremented before the check, so the outer loop runs with 2, 1 and 0 and
        // fails at -1, giving three attempts.
        retryCount = 3;
        labelOuter:
        while (true) {
            retryCount--;
            if (endTime < SystemClock.uptimeMillis() || retryCount < 0) {
                Log2.debug("", "总次数或者时间超时...");
                err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                return;
            }
            workState = 0;
            // preoccupyRetry counts 2, 1, 0, -1 across successive preoccupy sends; once it drops
            // below zero the inner loop breaks on its next pass, even while the last request still
            // awaits a reply.
            int preoccupyRetry = 3;
            while (true) {
                byte[] tempbuf = new byte[1024];
                if (endTime < SystemClock.uptimeMillis() || preoccupyRetry < 0) {
                    break;
                }
                if (workState == 0) {
                    // Only the first request of the whole call skips the 500 ms pause; later ones,
                    // including those in later outer attempts, wait first.
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        SystemClock.sleep(500);
                    }
                    preoccupyRetry--;
                    Log2.debug("", "发起预占[" + preoccupyRetry + "]");
                    // A new session starts from FFFF, and SocketResponseTask stores the server's
                    // sequence when it answers.
                    sessionSeq = "FFFF";
                    SYDReaderHelper.preoccupyFlag = 1;
                    workState = 0;
                    // Eight-byte preoccupy request: length 8 in byte 0, bytes 2 and 3 set to 1 and
                    // the rest zero, encoded together with the device id.
                    byte[] baoWenJie = new byte[8];
                    baoWenJie[0] = 8;
                    baoWenJie[2] = 1;
                    baoWenJie[3] = 1;
                    int len = CommandCipher.encode(baoWenJie, 8, deviceId, tempbuf, sessionSeq, true);
                    serverConnection.send(tempbuf, 0, len);
                    // Now waits for SocketResponseTask to set 2 (granted), 4 (refused, resend) or
                    // 5 (error).
                    workState = 1;
                    continue;
                } else if (workState == 1) {
                    SystemClock.sleep(300);
                    continue;
                } else if (workState == stateDone) {
                    workState = 0;
                    SystemClock.sleep(300);
                    continue;
                } else if (workState == stateWaiting) {
                    continue labelOuter;
                }
                // Reached for any other workState, such as 2 after a granted preoccupy, and starts
                // the card search.
                workState = 0;
                resultCode = 0;
                byte[] vendorData = new byte[2048];
                // Builds a module 5, command 1 frame (the card search) with no data.
                PacketBuilder packet = new PacketBuilder();
                packet.reset();
                packet.setModule((byte) 5);
                packet.setCommand((byte) 1);
                packet.setDataLength(0);
                packet.setChecksum(packet.computeChecksum());
                packet.finish();
                // Frame layout is head, module, command, length low and high, data, checksum low
                // and high, then tail. With no data the checksum sits at 5 and 6 and the tail at
                // 7, so endPos ends at 8.
                int startPos = 0;
                int endPos = 5;
                byte[] baoWenJie = new byte[4000];
                baoWenJie[0] = packet.getHead();
                baoWenJie[1] = packet.getModule();
                baoWenJie[2] = packet.getCommand();
                byte lowByte = (byte) (packet.getDataLength() & 0xff);
                baoWenJie[3] = lowByte;
                byte highByte = (byte) (packet.getDataLength() >> 8);
                baoWenJie[4] = highByte;
                if (packet.getDataLength() > 0) {
                    startPos = 5;
                    endPos = packet.getDataLength() + 5;
                    System.arraycopy(packet.getData(), 0, baoWenJie, startPos, packet.getDataLength());
                }
                lowByte = (byte) (packet.getChecksum() & 0xff);
                baoWenJie[(endPos++)] = lowByte;
                highByte = (byte) (packet.getChecksum() >> 8);
                baoWenJie[(endPos++)] = highByte;
                baoWenJie[endPos++] = packet.getTail();
                System.arraycopy(baoWenJie, 0, vendorData, 0, endPos);
                try {
                    // sendNfc runs the search and dispatches its result; from here the exchange
                    // continues on worker threads.
                    if (!sendNfc(vendorData,0,endPos)) {
                        Log2.error("", " nfc 发送错...");
                        err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                        return;
                    }
                } catch (Exception e) {
                    Log2.error("", " nfc 异常超时...");
                    e.printStackTrace();
                    err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                }

                // Polls once a second until a worker sets resultCode (1 for success, -1 for error)
                // or the deadline passes; workState becoming 5 while resultCode is 0 also ends the
                // loop through the while condition.
                do {
                    if (endTime < SystemClock.uptimeMillis()) {
                        Log2.debug("", " she 数据超时...");
                        err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                        workState = stateError;
                        return;
                    }
                    if (resultCode == 0) {
                        SystemClock.sleep(1000);
                        continue;
                    } else if (resultCode == 1) {
                        workState = stateError;
                        return;
                    } else {
                        Log2.debug("", " nfc 状态出错...");
                        workState = stateError;
                        return;
                    }
                } while (workState != stateError);
                return;
            }
            // Reached when the preoccupy retries or the deadline ran out before a session was
            // granted.
            Log2.debug("", "预占交互中,数据超时...");
            err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
            return;
        }
    }


    public void setIdentityCard(IdentityCardZ card) {
        this.identityCard = card;
    }

    /**
     * Creates a new SocketClient on each call, with this helper as its listener and the same
     * handler.
     */
    public void setTheServer(String host, int port) {
        this.serverHost = host;
        this.serverPort = port;
        this.serverConnection = new SocketClient(this);
        this.serverConnection.setHandler(this.handler);
    }

    /**
     * Stores the proxy settings, then sets the server exactly as the two-argument form does.
     */
    public void setTheServer(String host, int port, String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        setTheServer(host, port);
    }

    /**
     * Identical to packmsg; because XOR with the same mask is its own inverse, it removes a mask
     * that packmsg applied with the same len.
     */
    public void unpackmsg(byte[] data,int len)
    {
        byte initMask = 0x00;
        initMask = (byte)(initMask^(len&0xff));
        for(int i = 0;i<len;i++)
        {
            data[i] = (byte)(data[i]^initMask);
        }
    }
}
