/*
 * Reads ID cards through a remote decoding service and runs simple commands on a locally attached
 * reader. The server link is a WebSocket carrying JSON. After login the client asks for a device
 * token, binds a SAMV and then relays reader bytes as Base64 in KDIRDP messages.
 * handleServerMessage and handleFrame take frames in, each transport's doInBackground sends
 * commands out, and handleDataWithCB steps a stage and index machine that batches replies into
 * PREREAD messages. Blocking calls such as init, readICCID or getDeviceInfo wait on a one-shot
 * CountDownLatch that cancelLatch releases, for example from returnData or the login reply.
 */
package com.syrirex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.syrirex.sdk.nfc.NfcReadClient;
import com.syrirex.sdk.otg.OtgReadClient;
import com.syrirex.sdk.union.BtReadClient;
import com.syrirex.sdk.utils.Base64;
import com.syrirex.sdk.utils.ByteUtils;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.CommonUtil;
import com.syrirex.sdk.utils.LogUtils;
import com.syrirex.websockets.WebSocketClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IDCardReadClient {
    static final HostnameVerifier hostnameVerifier = new LoggingHostnameVerifier();
    protected Context context = null;
    protected WebSocketClient androidClient;
    /**
     * Compared against Connected in checkReadClientStatus and notifyResult, and exposed by
     * getConnect; no method shown here assigns it.
     */
    protected int STATE;
    public final int Disconnect = 0;
    public final int Connecting = 1;
    public final int Connected = 2;
    /**
     * PORT and IP are filled by setServerAddress during init.
     */
    protected int PORT;
    protected String IP;
    /**
     * Put into the BINDSAMV request so the server can bind a SAMV for this user.
     */
    String userName;
    String userPassword;
    private long startTime;
    /**
     * First batch of pre-read replies, captured at index 4. On a retry startReadCard replays it
     * instead of reopening the card, and resetState clears it for each new bind.
     */
    private JSONObject preReadMsg;
    /**
     * Set to a random value in 0..9 when the server returns a device token.
     */
    protected int seed;
    protected OnClientCallback clientCallback;
    /**
     * Sequence byte written into each A5A5 frame and post-incremented there, so the cast wraps it
     * after 255. It is reseeded at random in 0..22 on every successful bind.
     */
    protected int number;// A5A5指令的序号


    private HandlerThread handlerThread;
    /**
     * deviceToken is the "to" address and sessionToken the "from" address of every SEND_MESSAGE
     * envelope built by newMessage.
     */
    private String deviceToken;
    private String deviceMac;
    private String sessionToken;
    /**
     * When retryCount is 0, startRead uses this to choose between the reset stage (true) and the
     * probe stage (false).
     */
    private boolean readTypeFlag;// 区分是启动阶段（true）还是探测阶段（false）
    /**
     * 1 = reset sent, 2 = probe sent, 3 = card read in progress; handleDataWithCB branches on it.
     */
    private int stage;// 当前阶段
    /**
     * The concrete transport passed to init. The instanceof checks on it choose the framing in
     * sendCommand and the timeouts of the blocking calls.
     */
    private IDCardReadClient readClient;
    /**
     * True while a command relayed from the server (a headerB frame) runs on the local reader.
     * handleFrame ignores further commands until handleDataWithCB clears it.
     */
    protected boolean flag;
    /**
     * Last payload seen by handleFrame, so an identical frame delivered twice is processed once.
     */
    private byte[] lastReceived;
    /**
     * Last percentage reported through updateProgress, 0..100.
     */
    private int progress;
    /**
     * Step number of the card exchange. handleDataWithCB returns index - 1 as the next
     * acknowledgement value, and getIndex exposes it.
     */
    private int index;
    int initResult;
    private int receivedLength;
    /**
     * Maps index strings to Base64 reader replies; it is flushed as a PREREAD message at indexes
     * 4, 16, 30 and 44.
     */
    private JSONObject msgBuffer;
    private int retryCount;
    /**
     * Server-side SAMV binding; 0 means nothing is bound, which disconnect and notifyResult check
     * before unbinding.
     */
    private long samvId;

    /**
     * Set when a failed result arrives while a relayed command is still in flight. A later PREREAD
     * or the end of the relayed batch then restarts the read.
     */
    protected boolean retError;
    private Handler handler;
    /**
     * One-shot latch for the blocking call currently waiting; each launchLatch replaces it and
     * cancelLatch nulls it.
     */
    private CountDownLatch latch;
    /**
     * Busy flag. A card read sets it in resetState and clears it in notifyResult, and each local
     * device command holds it for the length of its wait.
     */
    public boolean readFlag;
    /**
     * Result set by returnData or by the fingerprint-read branch of handleDataWithCA.
     */
    public IDCardItem retIDCard = null;
    /**
     * This class uses only the length of this array, 37 entries, so nCmdArr.length + 7 = 44 marks
     * the last step of the card exchange in handleDataWithCB.
     */
    public String[] nCmdArr = {"AKQAAAJgEQ==", "gLAAAFA=", "gLAAUFA=", "gLAAoDY=", // 0-3
            "AKQAAAJgEg==", "gLAAAFA=", "gLAAUFA=", "gLAAoFA=", "gLAA8BA=", // 4-8
            "AKQAAAJgEw==", "gLAAAFA=", "gLAAUFA=", "gLAAoFA=", "gLAA8FA=",
            "gLABQFA=", "gLABkFA=", "gLAB4FA=", "gLACMFA=", "gLACgFA=", "gLAC0FA=",
            "gLADIFA=", "gLADcFA=", "gLADwEA=", "AKQAAAJgIQ==", "gLAAAFA=",
            " gLAAUFA=", "gLAAoFA=", "gLAA8FA=", "gLABQFA=", "gLABkFA=",
            "gLAB4FA=", "gLACMFA=", "gLACgFA=", "gLAC0FA=", "gLADIFA=",
            "gLADcFA=", "gLADwEA="};

    /**
     * Raw SMSC reply, stored whole by handleDataWithCA and parsed by readSMSC.
     */
    private byte[] smscData;
    /**
     * The 65535 starting values are overwritten with KT8000_Timeout before each command, so a
     * missing reply reports a timeout.
     */
    private int imsiStatus = 65535;
    private byte[] imsiData = null;
    private int writeSmscResult = 65535;
    private int writeImsiResult = 65535;

    private String iccid = null;

    /**
     * Payload of the last device-info reply, or null; getDeviceInfo resets it before sending.
     */
    protected byte[] deviceInfoData = null;
    protected DeviceInfo mDeviceInfo;

    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss:SSS", Locale.CHINA);

    protected void setReadTypeFlag(boolean readTypeFlag) {
        this.readTypeFlag = readTypeFlag;
    }

    private void notifyPreExecute() {
        if (clientCallback != null){
            clientCallback.preExcute(System.currentTimeMillis());
        }
    }

    /**
     * Emits every intermediate percentage, so a jump from 40 to 43 calls updateProgress with 41,
     * 42 and 43. Values that are not above the current one, or that exceed 100, are ignored.
     */
    private synchronized void setProgress(int progress) {
        if (this.progress >= progress || progress > 100)
            return;
        int preProgress = this.progress;
        for (int i = preProgress; i < progress; i++) {
            if (clientCallback != null){
                clientCallback.updateProgress(i+1);
            }
        }
        this.progress = progress;
    }

    /**
     * Installed on every socket that connectSocket creates.
     */
    private TrustManager[] trustManagers = new TrustManager[]{new ClientTrustManager(this)};

    private void setServerAddress(String ip, int port) {
        IP = ip;
        PORT = port;
        LogUtils.i("ip=" + ip + ",port=" + port);
    }

    final void connectSocket(String ip, int port, boolean isSSL) {
        String protocol;
        if (isSSL) {
            protocol = "wss";
        } else {
            protocol = "ws";
        }
        androidClient = new WebSocketClient(URI.create(protocol + "://" + ip + ":"
                + port), handler, null);
        androidClient.setTrustManagers(trustManagers);
        androidClient.connect();
        LogUtils.i("clientSocket.connect()");
    }

    private void sendJson(JSONObject json) {
        sendText(json.toString());
    }

    /**
     * Wraps Base64 reader bytes in a KDIRDP body tagged with the bound samvId. On a JSONException
     * the message is printed and not sent.
     */
    private void sendKdirdp(String bytesStr) {
        try {
            JSONObject msg = newMessage();
            JSONObject body = new JSONObject();
            body.put("type", "KDIRDP");
            body.put("samvID", samvId);
            body.put("data", bytesStr);
            msg.put("msg", body);
            sendJson(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only userName goes into the body. The reply arrives as a SEND_MESSAGE of type BINDSAMV and
     * is handled in handleServerMessage.
     */
    private void sendBindSamv(String sessionId) {
        try {
            JSONObject msg = newMessage();
            JSONObject body = new JSONObject();
            body.put("type", "BINDSAMV");
            body.put("userName", userName);
            msg.put("msg", body);
            sendJson(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void sendUnbindSamv(long samvId) {
        try {
            JSONObject msg = newMessage();
            JSONObject body = new JSONObject();
            body.put("type", "UNBINDSAMV");
            body.put("samvID", samvId);
            msg.put("msg", body);
            sendJson(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Three-byte status compared with the reader reply at steps 7 and 8 of handleDataWithCB.
     */
    protected final byte[] cmd_correct = new byte[]{(byte) 0x90,
            (byte) 0x00, (byte) 0x00};

    /**
     * Answers a server PING; it is sent bare, not wrapped in a newMessage envelope.
     */
    private void sendPong() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("cmd", "PONG");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJson(msg);
    }

    /**
     * Login request with a fixed transNum; its reply RESP_LOGIN sets sessionToken and initResult.
     */
    private void sendLogin(String username, String password) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("cmd", "SEND_LOGIN");
            msg.put("transNum", 4626);
            msg.put("role", "client");
            msg.put("name", username);
            msg.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJson(msg);
    }

    /**
     * Messages sent while no socket exists are logged and dropped.
     */
    private void sendText(String text) {
        if (androidClient != null) {
            LogUtils.i("send data ");
            androidClient.send(text);
        } else {
            LogUtils.e("androidClient==null");
        }
    }

    public Handler getHanlder() {
        return handler;
    }

    /**
     * NFC and union Bluetooth transports take the raw command bytes; every other transport gets
     * them wrapped in a headerB frame by getCommandB.
     */
    private void sendCommand(byte[] cmdData) {
        if (readClient instanceof NfcReadClient || readClient instanceof BtReadClient) {
            doInBackground(cmdData);
        } else {
            doInBackground(getCommandB(cmdData));
        }
    }

    private void reportProgress(int totalSize) {
        setProgress(totalSize);
    }

    /**
     * ReadResultTask posted 5 s after a probe on non-NFC transports in probe mode;
     * handleDataWithCB removes it when the probe reply arrives.
     */
    Runnable timeoutTask;

    /**
     * Callers add a "msg" body to this envelope. If deviceToken was cleared by RESP_READRESULT,
     * "to" is null.
     */
    private JSONObject newMessage() throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("cmd", "SEND_MESSAGE");
        msg.put("to", deviceToken);
        msg.put("from", sessionToken);
        return msg;
    }

    /**
     * Percentage is cumulative bytes times 100 over a fixed divisor, in integer math: 1058 bytes
     * gives 105800 / 2115 = 50. setProgress drops anything over 100.
     */
    private synchronized void countReceived(byte[] read) {
        if (read != null) {
            receivedLength += read.length;
            reportProgress(receivedLength * 100 / 2115);
        }
    }

    /**
     * Called once per successful bind, so retries within one read keep preReadMsg and count up
     * retryCount.
     */
    private void resetState() {
        notifyPreExecute();
        progress = 0;
        readFlag = true;
        retryCount = 0;
        preReadMsg = null;

    }

    /**
     * Dispatches on the "cmd" field. Malformed JSON or a missing "cmd" is printed and the message
     * ignored.
     */
    private void handleServerMessage(String message) throws IOException {
        String cmd;
        try {
            JSONObject json = new JSONObject(message);
            cmd = json.getString("cmd");
            if ("PING".equals(cmd)) {
                sendPong();
            } else if ("RESP_LOGIN".equals(cmd)) {
                sessionToken = CommonUtil.GetJsonStringValue(json, "sessionToken");
                initResult = CommonUtil.GetJsonIntValue(json, "resultCode", CardCode.KT8000_LoginCMSError);
                cancelLatch();
            } else if ("RESP_GETSAMVSERVER".equals(cmd)) {
                deviceToken = CommonUtil.GetJsonStringValue(json, "deviceToken");
                deviceMac = CommonUtil.GetJsonStringValue(json, "deviceMac");
                // With a device token the client goes on to bind a SAMV; without one the wait ends
                // with the server's error code, or the claim error by default.
                if (!TextUtils.isEmpty(deviceToken)) {
                    seed = (int) (Math.random() * 10);// 随机选一个
                    sendBindSamv(sessionToken);
                } else {
                    IDCardItem content = new IDCardItem(CommonUtil.GetJsonIntValue(json, "resultCode", CardCode.KT8000_ClaimRemoteSAMVError));
                    returnData(content);
                }

            } else if ("RESP_READRESULT".equals(cmd)) {
                // Clearing both tokens after the server acknowledges a read result means later
                // envelopes carry no destination until a new RESP_GETSAMVSERVER.
                deviceToken = null;
                deviceMac = null;
            } else if ("RESP_MESSAGE".equals(cmd)) {
            } else if ("SEND_MESSAGE".equals(cmd)) {
                JSONObject msg = json.getJSONObject("msg");
                String type = CommonUtil.GetJsonStringValue(msg, "type");
                if ("BINDSAMV".equals(type)) {
                    // A nonzero samvID starts a fresh read. Otherwise resultCode is taken from the
                    // outer message, not from "msg".
                    samvId = CommonUtil.GetJsonLongValue(msg, "samvID", 0);
                    if (samvId != 0) {
                        number = (int) (Math.random() * 23);// 随机选一个

                        resetState();
                        startRead();
                    } else {
                        IDCardItem content = new IDCardItem(CommonUtil.GetJsonIntValue(json, "resultCode", CardCode.KT8000_ClaimRemoteSAMVError));
                        returnData(content);
                    }
                } else if ("UNBINDSAMV".equals(type)) {
                    samvId = 0;
                } else if ("KDIRDP".equals(type)) {
                    // Empty data is skipped; otherwise the decoded bytes go to handleFrame.
                    String bytesStr = CommonUtil.GetJsonStringValue(msg, "data");
                    if (!TextUtils.isEmpty(bytesStr)) {
                        byte[] data = Base64.decode(bytesStr);
                        handleFrame(data);
                    }
                } else if ("PREREAD".equals(type)) {
                    // Restarts only when no relayed command is pending and an earlier result
                    // failed.
                    if (!flag && retError) {
                        startRead();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frame layout: a 5-byte header, then a big-endian length in bytes 5 and 6, then the payload
     * from byte 7. With bytes 5 and 6 equal to 0 and 4, lenTotal is 7 and backData is data[7..11].
     * headerA frames carry the final card result. headerB frames carry a reader command whose last
     * byte is a checksum and is dropped before sending.
     */
    private synchronized void handleFrame(byte[] data) {
        byte[] head = Arrays.copyOf(data, 7);
        int lenTotal = (head[5] & 0xff) * 256 + 7;
        byte[] backData = Arrays.copyOfRange(data, 7, (head[6] & 0xff) + lenTotal);
        LogUtils.i(ByteUtils.formatData(backData));
        if (!Arrays.equals(lastReceived, backData)) {
            lastReceived = backData;

            byte[] headStr = Arrays.copyOfRange(data, 0, 5);
            if (Arrays.equals(headStr, headerA)) {
                readResult(0, backData);
            } else if (Arrays.equals(headStr, headerB)) {
                byte[] realData = new byte[backData.length - 1];
                System.arraycopy(backData, 0, realData, 0, realData.length);
                try {
                    // Only commands whose second byte is ackCodeA or ackCodeC are run, and only
                    // one at a time; flag stays set until handleDataWithCB clears it.
                    if (!flag && (ackCodeA == realData[1] || ackCodeC == realData[1])) {
                        startTime = System.currentTimeMillis();
                        flag = true;
                        sendCommand(realData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //hex转ascii
    private byte[] toHexAscii(byte[] text) {
        // Writes two ASCII characters per input byte, low nibble first. 0x21 becomes "12" and 0xFF
        // becomes "FF". Callers pass exactly 9 bytes to fill the 18-byte result.
        byte[] ascii = new byte[18];
        for (int i = 0; i < text.length; i++) {
            if (text[i] == ((byte) 255)) {
                ascii[(i * 2)] = (byte) 0x46;
                ascii[(i * 2 + 1)] = (byte) 0x46;
            } else {
                ascii[(i * 2 + 1)] = ((byte) ((text[i] + 256) % 256 / 16 + 48));// 奇数奇数位放第一个半字节,即十六进制数的前两位数
                ascii[(i * 2)] = ((byte) ((text[i] + 256) % 256 % 16 + 48));// 偶数偶数位放第二个半字节，即十六进制数的后两位数
            }
        }
        return ascii;
    }

    /**
     * Lets the first frame after a restart through even if it equals the last one seen.
     */
    private void clearLastData() {
        lastReceived = null;
    }

    //ASCII数字转为数值
    private byte[] toByte(byte[] text) {
        // Subtracts '0' from each byte, so "123" becomes {1, 2, 3}.
        byte[] digits = new byte[text.length];
        for (int j = 0; j < text.length; j++) {
            digits[j] = ((byte) (text[j] - 48));
        }
        return digits;
    }

    /**
     * Resets the per-attempt state. The first attempt goes through the reset or probe stage;
     * retries jump straight to reading the card.
     */
    private void startRead() {
        LogUtils.i("begin read card");
        retError = false;
        flag = false;
        clearLastData();
        receivedLength = 0;
        if (retryCount == 0) {
            if (readTypeFlag)
                startFirstStage();
            else startProbe();
        } else {
            startReadCard();
        }
    }

    //IMSI数字转为半字节颠倒的BCD编码
    private byte[] dispersed(byte[] imsi) {
        // Needs at least 15 ASCII digits, or the arraycopy throws. Nibbles 8, 0, 9 are prefixed,
        // and each pair is packed with its second nibble high. For digits starting "123": byte 0 =
        // 0*16+8 = 0x08, byte 1 = 1*16+9 = 0x19, byte 2 = 3*16+2 = 0x32. ReadIMSI's toHexAscii
        // turns these back into "809123…" and skips the first three characters.
        byte[] digits = toByte(imsi);
        byte[] nibbles = new byte[18];
        nibbles[0] = 8;
        nibbles[1] = 0;
        nibbles[2] = 9;
        System.arraycopy(digits, 0, nibbles, 3, 15);
        byte[] hex = new byte[9];
        for (int j = 0; j < hex.length; j++) {
            hex[j] = ((byte) (nibbles[j * 2 + 1] * 16 + nibbles[j * 2]));
        }
        return hex;
    }

    public IDCardReadClient() {
    }

    /**
     * A headerA frame with length 00 03, payload 0x30 0x10 (the same bytes as cmd_read_with_fp)
     * and checksum 0x03^0x30^0x10 = 0x23. It is sent to the server, not to the reader.
     */
    private byte[] cmdHandshake = new byte[]{(byte) 0xaa, (byte) 0xaa,
            (byte) 0xaa, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x03,
            (byte) 0x30, (byte) 0x10, (byte) 0x23};
    /**
     * reset goes out in stage 1 and probe in stage 2, both through sendCommand.
     */
    private byte[] reset = new byte[]{5, 0, 0};
    private byte[] probe = new byte[]{29, 0, 0, 0, 0, 0, 8, 1, 8};
    protected byte[] cmd_open = new byte[]{(byte) 0x00, (byte) 0xa4, (byte) 0x00,
            (byte) 0x00, (byte) 0x02, (byte) 0x60, (byte) 0x02};
    /**
     * A relayed command is accepted when its second byte equals ackCodeA or ackCodeC.
     */
    private byte ackCodeA = (byte) 0x88;
    private byte ackCodeB = (byte) 0x84;
    private byte ackCodeC = (byte) 0x82;

    /**
     * The reader's reply reaches handleDataWithCB with stage 1, which moves on to the probe.
     */
    private void startFirstStage() {
        stage = 1;
        index = 1;
        sendCommand(reset);
    }

    private void startProbe() {
        stage = 2;
        index = 2;
        // The timeout is armed only in probe mode, so a probe that follows the reset stage
        // (readTypeFlag true) runs without it.
        if (!(readClient instanceof NfcReadClient) && !readTypeFlag) {
            timeoutTask = new ReadResultTask(this);
            handler.postDelayed(timeoutTask, 5000);
        }
        sendCommand(probe);
    }

    /**
     * Without a saved batch it opens the card at index 3. With one (a retry) it resends the batch
     * as PREREAD and the handshake, continuing from index 5.
     */
    private void startReadCard() {
        stage = 3;
        msgBuffer = new JSONObject();
        startTime = System.currentTimeMillis();
        if (preReadMsg == null) {
            index = 3;
            sendCommand(cmd_open);
        } else {
            index = 5;
            clientPreRead(preReadMsg);
            sendMsg(cmdHandshake);
        }
    }

    /**
     * Storing the result before releasing the latch lets the waiting caller read retIDCard once it
     * wakes.
     */
    protected void returnData(IDCardItem content) {
        LogUtils.i("return Data");
        retIDCard = content;
        cancelLatch();
    }

    public int getConnect() {
        return STATE;
    }

    /**
     * Initialises logging before asking for a SAMV server; the reply RESP_GETSAMVSERVER continues
     * the flow.
     */
    protected void clientGetTerminalID() {
        LogUtils.init(context);
        JSONObject msg = new JSONObject();
        try {
            msg.put("cmd", "SEND_GETSAMVSERVER");
            msg.put("transNum", 1212);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJson(msg);
    }

    protected synchronized void sendMsg(byte[] data) {
        String bytesStr = Base64.encodeBytes(data);
        sendKdirdp(bytesStr);
    }

    /**
     * Each reader reply counts toward progress and is forwarded to the server; a null reply is
     * only logged.
     */
    protected synchronized void onPostExecute(byte[] result) {
        if (result == null) {
            LogUtils.w("读写result为空");
        } else {
            countReceived(result);
            sendMsg(result);
        }
    }

    /**
     * Adds "type" and "samvID" into the caller's object, so msgBuffer and preReadMsg carry these
     * keys once sent.
     */
    protected void clientPreRead(JSONObject preReadContent) {
        try {
            JSONObject msg = newMessage();
            preReadContent.put("type", "PREREAD");
            preReadContent.put("samvID", samvId);
            msg.put("msg", preReadContent);
            sendJson(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends bytes to the physical reader over the transport of each subclass.
     */
    protected abstract void doInBackground(byte[] data);

    /**
     * Asks the server to release the SAMV first, while the socket is still open, then closes and
     * drops the socket.
     */
    public void disconnect() {
        if (samvId != 0) {
            sendUnbindSamv(samvId);
        }
        if (androidClient != null) {
            androidClient.close();
            androidClient = null;
        }
    }

    /**
     * headerA marks frames with a final result and headerB marks relayed reader commands; both
     * checks compare the first five bytes.
     */
    public final byte[] headerA = new byte[]{(byte) 0xaa, (byte) 0xaa,
            (byte) 0xaa, (byte) 0x96, (byte) 0x69};

    public final byte[] headerB = new byte[]{(byte) 0xaa, (byte) 0xaa,
            (byte) 0xaa, (byte) 0x5a, (byte) 0xa5};

    protected final byte[] cmd_wakeup = new byte[]{(byte) 0x01, (byte) 0x23,
            (byte) 0x45, (byte) 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd,
            (byte) 0xef, (byte) 0xff, (byte) 0xf0};

    //唤醒延时时间（毫秒）
    protected final int wakeup_time = 1000;

    /**
     * Two-byte command codes. handleDataWithCA matches the first two bytes of a reply against them
     * to decide which field to fill.
     */
    protected byte[] cmd_read_iccid = new byte[]{0x08, 0x01};
    protected byte[] cmd_read_health_no = new byte[]{0x08, 0x20};
    protected byte[] cmd_read_imsi = new byte[]{0x08, 0x61};
    protected byte[] cmd_write_imsi = new byte[]{0x08, 0x62};
    protected byte[] cmd_write_smsc = new byte[]{0x08, 0x63};
    protected byte[] cmd_read_smsc = new byte[]{0x08, 0x64};
    protected byte[] cmd_read_dinfo = new byte[]{0x09, 0x01};
    protected byte[] cmd_close_ble = new byte[]{0x09, 0x05};
    protected byte[] cmd_device_sleep = new byte[]{0x09, 0x07};
    protected byte[] cmd_update = new byte[]{0x05, 0x01};
    protected byte[] cmd_read_samno = new byte[]{0x12, -1};
    protected byte[] cmd_read_summary = new byte[]{0x07, 0x10};
    protected byte[] cmd_read_with_fp = new byte[]{0x30, 0x10};

    public void setClientCallback(OnClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    // 帧头 + 长度 + 数据 + 异或校验
    protected synchronized byte[] getCommandA(byte[] cmdBuf) {

        // Frame = headerA + big-endian length (payload + 1) + payload + XOR of every byte after
        // the header. For cmd_read_iccid {08 01}: length 00 03, checksum 0x00^0x03^0x08^0x01 =
        // 0x0A, giving AA AA AA 96 69 00 03 08 01 0A.
        ByteArrayBuffer commandData = new ByteArrayBuffer(10);

        commandData.append(headerA, 0, headerA.length);

        byte[] intCmd = getBytes(cmdBuf.length + 1);
        commandData.append(intCmd, 0, intCmd.length);

        commandData.append(cmdBuf, 0, cmdBuf.length);

        byte[] result = commandData.toByteArray();

        byte t = 0x00;
        for (int i = 5; i < result.length; i++) {
            t = (byte) (t ^ result[i]);
        }

        ByteArrayBuffer resultBuf = new ByteArrayBuffer(result.length + 1);
        resultBuf.append(result, 0, result.length);
        resultBuf.append(t);
        return resultBuf.toByteArray();
    }

    protected synchronized byte[] getCommandB(byte[] cmdBuf) {

        // Same layout as getCommandA, but with headerB, the header that handleFrame and handleData
        // treat as a reader command.
        ByteArrayBuffer commandData = new ByteArrayBuffer(10);

        commandData.append(headerB, 0, headerB.length);

        byte[] intCmd = getBytes(cmdBuf.length + 1);
        commandData.append(intCmd, 0, intCmd.length);

        commandData.append(cmdBuf, 0, cmdBuf.length);

        byte[] result = commandData.toByteArray();

        byte t = 0x00;
        for (int i = 5; i < result.length; i++) {
            t = (byte) (t ^ result[i]);
        }

        ByteArrayBuffer resultBuf = new ByteArrayBuffer(result.length + 1);
        resultBuf.append(result, 0, result.length);
        resultBuf.append(t);
        return resultBuf.toByteArray();
    }

    protected synchronized byte[] getCommandA5A5(byte command, byte[] data) {
        // Layout: A5 A5, sequence byte, command, big-endian total length, data, and the XOR of
        // everything from the sequence byte on. The total is 2+1+1+2+n+1 = n+7 bytes, so null data
        // gives length 00 07.
        int nLen = 0;

        if (data != null) {
            nLen = data.length;
        }

        ByteArrayBuffer content = new ByteArrayBuffer(10);

        content.append((byte) 0xA5);
        content.append((byte) 0xA5);

        content.append((byte) number++);// 当前第几条

        content.append(command);
        byte[] intCmd = getBytes(nLen + 7);
        content.append(intCmd, 0, intCmd.length);

        if (nLen > 0)
            content.append(data, 0, data.length);

        byte t = 0x00;
        for (int i = 2; i < content.length(); i++) {
            t = (byte) (t ^ content.byteAt(i));
        }
        content.append(t);
        return content.toByteArray();
    }

    protected byte[] getBytes(int t) {
        // Low 16 bits, big-endian: 300 becomes 0x01 0x2C; higher bits are dropped.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((t >> 8) & 0xFF);
        bytes[1] = ((byte) (t & 0xFF));
        return bytes;
    }

    /**
     * Checks in order: socket state, then login, then busy. The first failing check decides the
     * code, and 0 means the client is ready.
     */
    protected int checkReadClientStatus() {
        int ret = 0;
        if (STATE != Connected) {
            ret = CardCode.KT8000_ConnectServerError;
        } else if (TextUtils.isEmpty(sessionToken)) {
            ret = CardCode.KT8000_NeedLogin;
        } else if (readFlag) {
            ret = CardCode.KT8000_READ_UNFINISHED;
        }

        return ret;
    }

    protected abstract int checkConAvailable();

    /**
     * Rejects an empty IP or port 0 before starting anything. Then it starts the worker thread,
     * connects on a separate thread and blocks up to 10 s. initResult stays at the connect-error
     * code unless the RESP_LOGIN branch overwrites it before the wait ends.
     */
    protected int init(IDCardReadClient readClient, Context context, String IP, int PORT, String userName,
                       String userPassword, boolean isSSL) {
        if (TextUtils.isEmpty(IP) || PORT == 0) {
            return CardCode.KT8000_ParamError;
        }
        handlerThread = new HandlerThread("read_card");// 初始化子线程名.
        handlerThread.start();// 启动线程.//开辟子线程用于异步操作
        handler = new ClientHandler(this, handlerThread.getLooper());
        this.readClient = readClient;
        this.context = context;
        this.userName = userName;
        this.userPassword = userPassword;
        setServerAddress(IP, PORT);
        new Thread(new ConnectTask(this, IP, PORT, isSSL)).start();
        initResult = CardCode.KT8000_ConnectServerError;
        launchLatch(10);
        LogUtils.i("initRet = " + initResult);
        return initResult;
    }

    protected void launchLatch() {
        launchLatch(10);
    }

    protected void launchLatch(int timeout) {
        launchLatch(timeout, TimeUnit.SECONDS);
    }

    /**
     * A new latch each time, so only the latest waiter is released; timeout and interrupt both
     * just return, and callers read their result fields afterwards.
     */
    protected void launchLatch(int timeout, TimeUnit timeUnit) {
        latch = new CountDownLatch(1);
        try {
            latch.await(timeout, timeUnit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the latch makes repeated calls harmless when no call is waiting.
     */
    public void cancelLatch() {
        if (latch != null) {
            latch.countDown();
            latch = null;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * The busy flag is cleared even when the socket is down; reporting, unbinding and log upload
     * happen only while connected.
     */
    protected void notifyResult(IDCardItem content) {
        readFlag = false;
        if (STATE != Connected) {
            return;
        }
        sendReadResult(content, samvId);

        if (samvId != 0) {
            sendUnbindSamv(samvId);
        }
        LogUtils.uploadFile(content);

    }

    /**
     * retCode 1 is reported as result 0x90 with name, number and address; any other code is sent
     * as the result alone.
     */
    private void sendReadResult(IDCardItem content, long samvId) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("cmd", "SEND_READRESULT");
            msg.put("transNum", 1212);
            msg.put("deviceToken", deviceToken);
            msg.put("deviceMac", deviceMac);
            msg.put("samvID", samvId);
            if (content.retCode == 1) {
                msg.put("result", 0x90);
                msg.put("cardName", content.partyName);
                msg.put("cardNum", content.certNumber);
                msg.put("cardAddress", content.certAddress);
            } else {
                msg.put("result", content.retCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJson(msg);
    }

    /**
     * A nonzero requestCode ends the wait with that error, and null results are ignored. A status
     * byte other than 0x90 retries up to 3 times (2 for union Bluetooth). On union Bluetooth, a
     * failure arriving with retryCount already 2 returns an item built from that status byte.
     */
    public void readResult(int requestCode, byte[] result) {
        if(readClient instanceof NfcReadClient){
            ((NfcReadClient)readClient).removeCallbacks();
        }
        if (requestCode != 0) {
            returnData(new IDCardItem(requestCode));
            return;
        }
        if (result == null) {
            return;
        }
        if (result[2] != (byte) 0x90) {
            int maxReadCount = 3;
            if (readClient instanceof BtReadClient) {
                maxReadCount = 2;
            }
            if (retryCount < maxReadCount) {
                retryCount++;
                // While a relayed command is still running, the restart is deferred through
                // retError.
                if (!flag) {
                    startRead();
                } else {
                    retError = true;
                }
            } else {
                returnData(new IDCardItem(result[2]));
            }
            return;
        }
        IDCardItem content = new IDCardItem(result);
        if (progress != 100) {
            setProgress(100);
        }
        returnData(content);
    }

    /**
     * Only headerB command frames are handled. The reply is appended to the command, and the reply
     * minus its last byte is passed on as backData.
     */
    public synchronized int handleData(byte[] data, byte[] backData) {
        byte[] header = new byte[5];

        System.arraycopy(data, 0, header, 0, header.length);
        if (!Arrays.equals(headerB, header))
            return 0;
        ByteArrayBuffer commandData = new ByteArrayBuffer(data.length
                + backData.length);

        commandData.append(data, 0, data.length);

        commandData.append(backData, 0, backData.length);

        byte[] result = commandData.toByteArray();
        return handleDataWithCB(result, Arrays.copyOf(backData,
                backData.length - 1));

    }

    /**
     * Advances the card exchange after each reader reply and returns the next acknowledgement
     * index, or -1 when there was no data.
     */
    public int handleDataWithCB(byte[] data, byte[] backData) {
        int nextAck = -1;
        if (data == null) {
            flag = false;
            if (retError)
                return -1;
            else
                return -1;
        }
        // A missing reply, or a two-byte reply starting with 0xFF, ends the read with the
        // find-card error and returns 44, the end of the sequence.
        boolean isCorrect = (backData != null && backData.length == 2 && backData[0] == (byte) -1);
        if (backData == null || isCorrect) {
            readResult(CardCode.KT8000_FindCardError, null);
            nextAck = nCmdArr.length + 7;
            return nextAck;
        }

        // After the reset reply the probe starts, and index - 1 = 1 is returned.
        if (stage == 1) {
            LogUtils.i(ByteUtils.formatData(data));
            startProbe();
            nextAck = index - 1;
        } else if (stage == 2) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            LogUtils.i(ByteUtils.formatData(data));
            startReadCard();
            nextAck = index - 1;
        } else {
            try {
                // Every stage-3 reply is stored under its step number so the server gets it in the
                // next PREREAD batch.
                msgBuffer.put(String.valueOf(index), Base64.encodeBytes(data));

                // Batch boundaries. At step 4 the handshake is also sent, and the batch is kept
                // for replay on retries.
                if (index == 4 || index == 16 || index == 30 || index == 44) {

                    clientPreRead(msgBuffer);

                    if (index == 4) {
                        sendMsg(cmdHandshake);
                        preReadMsg = msgBuffer;

                    }

                    msgBuffer = new JSONObject();
                } else if (index == 5 || index == 6) {
                    sendMsg(data);
                } else if (index == 7 && !Arrays.equals(cmd_correct, backData)) {
                    msgBuffer = new JSONObject();
                    sendMsg(data);
                } else if (index == 31 && Arrays.equals(data, new byte[]{0x00, 0X00, 0X00, 0X00})) {
                    index = nCmdArr.length + 7;
                } else if (index == 32 && backData.length == 83 && Arrays.equals(new byte[]{0, 0, 0, 0, 0}, Arrays.copyOf(backData, 5))) {
                    index = nCmdArr.length + 7;
                }
                index++;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (backData != null)
                receivedLength += backData.length;
            // Progress is updated on every third step, using a fixed divisor in integer math.
            if (index % 3 == 0)
                setProgress(receivedLength * 100 / 2200);


            // A relayed batch ends at step 7, after the last step, or at step 8 with a bad status;
            // flag is released, and a deferred error restarts the read.
            if (index == 7 || (index > nCmdArr.length + 7)
                    || (index == 8 && !Arrays.equals(cmd_correct,
                    backData))) {
                flag = false;
                if (retError)
                    startRead();
            }
            nextAck = index - 1;
        }
        return nextAck;
    }

    /*
     * 读ICCID
     */

    public String readICCID() {
        // Returns the availability code as a string, "208" while busy, or "2" if no reply fills
        // iccid in time. It waits 10 s on OTG and 5 s on other transports.
        int status = checkConAvailable();
        if (status != 0) {
            return "" + status;
        }
        iccid = "2";
        if (readFlag) {
            iccid = "208";
            return iccid;
        }

        readFlag = true;

        doInBackground(getCommandA(cmd_read_iccid));

        launchLatch(readClient instanceof OtgReadClient ? 10 : 5);
        readFlag = false;


        return iccid;
    }

    /*
     * 读IMSI
     */

    public int ReadIMSI(byte imsi, byte[] noFlag, byte[] IMSI1, byte[] len1, byte[] IMSI2, byte[] len2) {
        // Selector 0x03 reads two IMSIs from 18 bytes. All-0xFF data reports none through
        // noFlag[0] = 0 and returns 1. Each 9-byte half becomes 18 characters through toHexAscii,
        // and the first three are skipped. Without a reply it returns imsiStatus: the timeout code
        // or the device status.
        int status = checkConAvailable();
        if (status != 0) {
            return status;
        }
        imsiStatus = CardCode.KT8000_Timeout;
        imsiData = null;
        if (readFlag) {
            imsiStatus = CardCode.KT8000_READ_UNFINISHED;
            return imsiStatus;
        }
        readFlag = true;
        byte[] command = new byte[3];
        System.arraycopy(cmd_read_imsi, 0, command, 0, cmd_read_imsi.length);
        command[2] = imsi;
        doInBackground(getCommandA(command));


        launchLatch(readClient instanceof OtgReadClient ? 10 : 5);
        readFlag = false;
        if (imsiData != null) {
            for (int i = 0; i < imsiData.length; i++) {
                if (imsiData[i] != -1) {
                    noFlag[0] = (byte) 1;
                    break;
                }
                if (i == (imsiData.length - 1)) {
                    noFlag[0] = 0;
                    return 1;
                }
            }
            byte[] temp = new byte[9];
            System.arraycopy(imsiData, 0, temp, 0, temp.length);
            byte[] hex_1 = toHexAscii(temp);
            len1[0] = (byte) 15;
            System.arraycopy(hex_1, 3, IMSI1, 0, IMSI1.length);
            if (imsi == 0x03) {
                System.arraycopy(imsiData, 9, temp, 0, temp.length);
                byte[] hex_2 = toHexAscii(temp);
                len2[0] = (byte) 15;
                System.arraycopy(hex_2, 3, IMSI2, 0, IMSI2.length);
            }
            return 1;
        }
        return imsiStatus;
    }

    /*
     * 写IMSI
     */

    public int WriteIMSI(byte[] imsi1, byte[] imsi2) {
        // Each IMSI is encoded by dispersed into 9 bytes. The second is optional, so the command
        // carries 9 or 18 bytes after the code. A 500 ms pause follows the wait before the result
        // returns.
        int status = checkConAvailable();
        if (status != 0) {
            return status;
        }
        writeImsiResult = CardCode.KT8000_Timeout;
        if (readFlag) {
            writeImsiResult = CardCode.KT8000_READ_UNFINISHED;
            return writeImsiResult;
        }
        readFlag = true;
        byte[] bcd1 = dispersed(imsi1);
        byte[] bcd = null;
        if (imsi2 != null) {
            byte[] bcd2 = dispersed(imsi2);
            bcd = new byte[bcd1.length + bcd2.length];
            System.arraycopy(bcd1, 0, bcd, 0, bcd1.length);
            System.arraycopy(bcd2, 0, bcd, bcd1.length, bcd2.length);

        } else {
            bcd = new byte[bcd1.length];
            System.arraycopy(bcd1, 0, bcd, 0, bcd1.length);
        }
        byte[] command = new byte[2 + bcd.length];
        System.arraycopy(cmd_write_imsi, 0, command, 0, 2);
        System.arraycopy(bcd, 0, command, 2, bcd.length);
        doInBackground(getCommandA(command));
        launchLatch(readClient instanceof OtgReadClient ? 10 : 5);
        readFlag = false;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return writeImsiResult;
    }

    /*
     * 写SMSC
     */
    public int WriteSMSC(String smsc, byte lenthTemp) {
        // Needs an even-length padded string of at least 12 characters: 11 digits plus "f". Digits
        // 12345678901 become "12345678901f", are swapped in pairs to "2143658709f1", and hexToBcd
        // packs them to 21 43 65 87 09 F1. These bytes overwrite payload bytes 4..9 of the
        // template.
        int status = checkConAvailable();
        if (status != 0) {
            return status;
        }
        writeSmscResult = CardCode.KT8000_Timeout;
        if (readFlag) {
            writeSmscResult = CardCode.KT8000_READ_UNFINISHED;
            return writeSmscResult;
        }
        readFlag = true;

        String padded = smsc + "f";
        byte[] result;
        try {
            result = padded.getBytes("UTF-8");  //转换前
            byte[] swapped = new byte[result.length];//转换后
            for (int i = 0; i < result.length; i += 2) //编码
            {
                swapped[i] = result[i + 1];
                swapped[i + 1] = result[i];
            }
            byte[] smscBcd = hexToBcd(swapped);
            byte[] payload = new byte[]{lenthTemp, (byte) 0x08, (byte) 0x91, (byte) 0x68, (byte) 0x10, (byte) 0x32, (byte) 0x54, (byte) 0x76, (byte) 0x98, (byte) 0xF8, (byte) 0xff, (byte) 0xff, (byte) 0xff};
            System.arraycopy(smscBcd, 0, payload, 4, 6);
            byte[] command = new byte[2 + payload.length];
            System.arraycopy(cmd_write_smsc, 0, command, 0, 2);
            System.arraycopy(payload, 0, command, 2, payload.length);
            doInBackground(getCommandA(command));


            launchLatch(readClient instanceof OtgReadClient ? 10 : 5);
            readFlag = false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return writeSmscResult;
    }

    /*
     * 读SMSC
     */
    public String readSMSC() {
        // On status 0x90 it reads six bytes from offset 6 and emits their nibbles low first,
        // dropping the final nibble. 21 43 65 87 09 F1 gives back "12345678901". Other statuses
        // return the status value; no reply returns "2".
        int status = checkConAvailable();
        if (status != 0) {
            return status + "";
        }
        if (readFlag)
            return "208";
        readFlag = true;
        smscData = null;

        byte[] command = new byte[2];
        System.arraycopy(cmd_read_smsc, 0, command, 0, cmd_read_smsc.length);

        doInBackground(getCommandA(command));

        launchLatch(readClient instanceof OtgReadClient ? 10 : 5);
        readFlag = false;
        LogUtils.i("readSMSC readSMSCResult" + ByteUtils.formatData(smscData, 100));
        if (smscData != null) {
            if (smscData[2] == (byte) 0x90) {
                int length = 6;
                try {
                    byte[] temp = new byte[length];
                    System.arraycopy(smscData, 6, temp, 0, temp.length);
                    byte[] nibbles = bytesToNibbles(temp);
                    StringBuilder smsc = new StringBuilder();
                    for (int i = 0; i < nibbles.length - 1; i++) {
                        smsc.append(nibbles[i]);
                    }
                    return smsc.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "2";
                }
            } else {
                return "" + smscData[2];
            }
        }

        return "2";
    }

    //还原手机号
    private static byte[] bytesToNibbles(byte[] bytes) {
        // Splits each byte into low then high nibble: 0x21 gives 1, 2.
        int length = bytes.length * 2;
        byte[] nibbles = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            nibbles[i * 2] = ((byte) (bytes[i] & 0xf));
            nibbles[(i * 2 + 1)] = ((byte) ((bytes[i] & 0xf0) >> 4));
        }
        return nibbles;
    }

    //还原写入手机号
    private static byte[] hexToBcd(byte[] hex) {
        // Packs twelve ASCII digits into six bytes, first character high. The last byte takes only
        // character 11, with 0xF in the high nibble: '1' gives 0xF1.
        byte[] result = new byte[6];
        for (int i = 0; i < result.length; i++) {
            if (i == result.length - 1) {
                result[i] = ((byte) (hex[(i * 2 + 1)] + 15 * 16 - 48));
            } else {
                result[i] = ((byte) ((hex[(i * 2)] - 48) * 16 + hex[(i * 2 + 1)] - 48));
            }
        }
        return result;
    }

    /**
     * Returns constant version values.
     */
    public static VersionInfo getVersionInfo() {
        VersionInfo info = new VersionInfo();
        info.setVersionName("10.1.1");
        info.setVersionCode(35);
        info.setVersionDetail("201901241453");
        return info;
    }

    /**
     * useFlg records the transport: 1 for the bt-package Bluetooth client, 2 NFC, 3 OTG, 5
     * otherwise. Timeouts are 10000 ms on OTG, 500 ms on union Bluetooth and 5000 ms otherwise. If
     * no reply arrives, retCode stays at the timeout code.
     */
    public DeviceInfo getDeviceInfo() {

        byte useFlg;
        if (readClient instanceof com.syrirex.sdk.bt.BtReadClient) {
            useFlg = 1;
        } else if (readClient instanceof NfcReadClient) {
            useFlg = 2;
        } else if (readClient instanceof OtgReadClient) {
            useFlg = 3;
        } else {
            useFlg = 5;
        }

        mDeviceInfo = new DeviceInfo(useFlg);

        int status = checkConAvailable();

        if (status != 0) {
            mDeviceInfo.retCode = status;
            return mDeviceInfo;
        }
        mDeviceInfo.retCode = CardCode.KT8000_Timeout;

        if (readFlag)
            mDeviceInfo.retCode = CardCode.KT8000_READ_UNFINISHED;
        else {
            readFlag = true;
            deviceInfoData = null;
            doInBackground(getCommandA(cmd_read_dinfo));


            int timeout = readClient instanceof BtReadClient?500:5000;
            launchLatch(readClient instanceof OtgReadClient ? 10000 : timeout,TimeUnit.MILLISECONDS);
            if (deviceInfoData != null) {
                LogUtils.i("bt receive 0x11 " + ByteUtils.formatData(deviceInfoData));
                parseDeviceInfo(deviceInfoData);
            }


            readFlag = false;
        }
        return mDeviceInfo;
    }

    /**
     * Splits the reply on "_": part 1 is the device type, part 2 is stored as both versions, and
     * part 3 is left-padded with zeros and cut to its last 16 characters. "X_V1_1234" gives id
     * "0000000000001234". The bytes are decoded with the platform default charset.
     */
    protected void parseDeviceInfo(byte[] data) {

        if (data == null) {
            return;
        }
        LogUtils.i("设备信息 " + new String(data));
        String str = new String(data);
        String[] array_string = str.split("_");
        mDeviceInfo.deviceType = array_string[0];
        if (array_string.length > 1) {
            mDeviceInfo.softVersion = array_string[1];
            mDeviceInfo.hardwareVersion = array_string[1];
        }
        mDeviceInfo.retCode = 0;
        if (array_string.length > 2) {
            String deviceId = "0000000000000000";

            deviceId += array_string[2];

            deviceId = deviceId.substring(deviceId.length() - 16, deviceId.length());

            mDeviceInfo.id = ByteUtils.getBytes(deviceId, "UTF-8");

        }
    }

    /**
     * Reply layout: a two-byte command echo, a status byte at [2] (0x90 = success), then len - 4
     * payload bytes starting at 3. Each branch fills the field that the matching blocking method
     * reads after its wait.
     */
    public void handleDataWithCA(byte[] backData, int len) {
        byte[] cmdHead = Arrays.copyOf(backData, 2);
        if (Arrays.equals(cmd_read_iccid, cmdHead)) {
            if (backData[2] == (byte) 0x90) {
                try {
                    iccid = new String(backData, 3, len - 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                iccid = "" + backData[2];
            }
        } else if (Arrays.equals(cmd_read_imsi, cmdHead)) {
            if (backData[2] == (byte) 0x90) {
                LogUtils.i("读IMSI成功");
                imsiData = new byte[len - 4];
                System.arraycopy(backData, 3, imsiData, 0, len - 4);
            } else {
                imsiStatus = backData[2];
            }
        } else if (Arrays.equals(cmd_write_imsi, cmdHead)) {
            if (backData[2] == (byte) 0x90) {
                writeImsiResult = 1;
            } else {
                writeImsiResult = backData[2];
            }
        } else if (Arrays.equals(cmd_write_smsc, cmdHead)) {
            if (backData[2] == (byte) 0x90) {
                writeSmscResult = 1;
            } else {
                writeSmscResult = backData[2];
            }
        } else if (Arrays.equals(cmd_read_smsc, cmdHead)) {
            smscData = backData;
        } else if (Arrays.equals(cmd_read_dinfo, cmdHead)) {
            if (backData[2] == (byte) 0x90) {
                deviceInfoData = new byte[len - 4];
                System.arraycopy(backData, 3, deviceInfoData, 0, deviceInfoData.length);
            } else {
                deviceInfoData = null;
            }
        } else if (Arrays.equals(cmd_read_with_fp, cmdHead)) {

            if (backData[2] == (byte) 0x90) {
                retIDCard = new IDCardItem(backData);
            } else {
                retIDCard = new IDCardItem(backData[2]);
            }
        }
    }
}
