/*
 * Drives an ID-card reader peripheral over one of three links chosen by m_type (Bluetooth client,
 * USB host or UART) and, while reading a card, a TCP session with a server. Most request methods
 * follow one path: build a payload, wrap it with FrameCodec.encodeFrame, push it through send,
 * wait for one reply through recv, check it with FrameParser.parse, then copy fields out of the
 * reply at fixed offsets. They return 1 or an object on success and -1 or null on failure.
 * readCard instead polls the state and dataState fields, which other threads are expected to
 * advance, so the transports and the server must be set through the setters before it runs.
 * Printing is split in two: the queuing methods store bytes in DualByteQueue and record each job's
 * kind in PsamInfoStore.entries, and Pro_PrintStart later replays those jobs in order as device
 * frames.
 */
package com.pelvobex.SYDReader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.guoguang.jni.JniCall;
import com.pelvobex.Protocol.ByteAppender;
import com.pelvobex.Protocol.DualByteQueue;
import com.pelvobex.Protocol.FrameCodec;
import com.pelvobex.Protocol.LittleEndian;
import com.pelvobex.Protocol.PacketParser;
import com.pelvobex.Protocol.PrinterStatus;
import com.pelvobex.Protocol.Psam_information_cls;
import com.pelvobex.cipher.CommandCipher;
import com.pelvobex.com.DeviceInfo;
import com.pelvobex.idcard.decode.DataUnpacker;
import com.pelvobex.idcard.decode.IdCardData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements BluetoothDataListener so the transports can call back OnRecServerData and
 * OnRecUsbData. Each callback starts a fresh thread with a read task bound to this helper, while
 * readCard busy-waits on state and dataState on its own thread.
 */
public class SYDReaderHelper implements BluetoothDataListener {

    /**
     * Static, so every instance shares it; readCard sets it to 1 just before each preoccupy
     * request it sends to the server.
     */
    public static int preoccupyFlag = 0;

    /**
     * Static and shared by every instance; the constructor replaces it through getDeviceId, and
     * readCard passes it to CommandCipher.encodeCommand with every preoccupy request.
     */
    public static String deviceId = "0";
    SocketClient m_socketHelper;
    UsbHost m_usbHost = null;
    BluetoothClient m_blueToothDLLHelper = null;
    UartCominicat m_uartDLLHelper = null;

    /**
     * Session key passed to the packet encoders and to dataHelper.buildPacket in close; readCard
     * resets it to "FFFF" before each preoccupy request.
     */
    String sessionID = "FFFF";
    /**
     * Selects the link used by send and recv: 1 uses the Bluetooth client, 2 the USB host and 3
     * the UART helper. Any other value makes send return false and recv return 0, so every request
     * method then fails.
     */
    int m_type = 1;
    /**
     * Preoccupy step in readCard: 0 sends a new request, 1 waits for the server, 4 pauses and goes
     * back to 0, 3 moves to the next outer attempt, and any other value sends the reader command.
     */
    int state = 0;
    /**
     * Reply step for the reader command in readCard: 0 means still waiting, 1 ends the read, 10
     * repeats the command inside the three-second window, and err_tip leaves it at -1.
     */
    int dataState = 0;
    int time_count = 5;
    private Context context;

    private int Errtype = 0;

    private String bmpPath;
    /**
     * Attempts left in readCard; err_tip only posts an error to the handler once this has fallen
     * to zero or below, unless the caller forces it with isDelay.
     */
    private int retry = 3;
    private String serverHost;
    private int serverPort;
    private String proxyHost;
    private int proxyPort;

    FrameParser m_microPackHelper = new FrameParser();

    IdCardInfo idInfo;
    IdentityCardZ identityCard;

    Handler m_handler = null;
    public int m_errType = 1;

    private int pool_count = 0;
    private String pollingCmd = null;
    CardDataProcessor dataHelper = null;

    /**
     * Returned as the same array by getImage, so callers and this helper share one 2048-byte
     * buffer rather than a copy.
     */
    byte[] m_bmpImage = new byte[2048];
    short[] m_imageLen = new short[1];

    byte[] idcardAllinfo = null;

    private DeviceInfo deviceInfo;


    /**
     * Reads the device identifier right away, so the context must already be able to return the
     * telephony service.
     */
    public SYDReaderHelper(Handler handler, Context context) {
        this.context = context;
        m_handler = handler;
        getDeviceId();
    }

    /**
     * Sends command byte 0x46 inside a 0x00/0x02 frame, waits up to 15000 ms for the answer and
     * decodes it into a DeviceInfo that is also kept in the deviceInfo field. Returns null after
     * any failed step: send, empty reply, frame check or body unwrap.
     */
    public DeviceInfo get_deviceinfo() {
        DeviceInfo info = null;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];

        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];

        byte[] data = new byte[1024];
        int[] dataLen = new int[1];

        byte cmdID = 0;

        cmdID = (byte) 0x46;

        byte[] byteResult = new byte[256];
        int[] lens = new int[1];

        ByteAppender.appendByte(cmdID, byteResult, lens);

        // encodeFrame returns the finished frame length, and that length is all send transmits.
        packetLen[0] = FrameCodec.encodeFrame((byte) 0x00, (byte) 0x02, byteResult, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0002(get_deviceinfo) packet failed!");
            return info;
        }

        // recv returns the number of bytes received; zero means nothing usable arrived before its
        // wait ended.
        replyLength[0] = recv(reply, 15000);

        if (replyLength[0] == 0) {
            LogUtil.e("", "recv 0002(get_deviceinfo) reply failed!");
            return info;
        }

        // A nonzero result from the frame check counts as failure; on success the unwrapped body
        // is in data and its length in dataLen.
        if (FrameParser.parse(reply, replyLength[0], data, dataLen) != 0) {
            LogUtil.e("", "analyse 0002(get_deviceinfo) packet failed!");
            return info;
        }

        // The length-prefixed body is written back into packet, overwriting the frame that was
        // just sent, which is no longer needed.
        if (PacketParser.parseLengthPacket(data, packet, packetLen) != 0) {
            LogUtil.e("", "0002(get_deviceinfo) failed!");
            return info;
        }
        // A null from the decoder leaves the previous deviceInfo in place but still makes this
        // call return null.
        deviceInfo = DeviceInfo.getDeviceInfo(packet);
        if (deviceInfo != null) {
            info = deviceInfo;
        }
        return info;
    }

    /**
     * Drops both print queues and the job list together. Pro_PrintStart pops queue bytes according
     * to the job list, so clearing only one of them would make later jobs read the wrong bytes.
     */
    private void Pro_PrintClrbuf() {
        DualByteQueue.resetWordBuf();
        DualByteQueue.resetImageBuf();
        PsamInfoStore.entries.clear();

    }

    /**
     * Each server-data callback starts its own thread; nothing joins or tracks these threads.
     */
    private void deal_socket_out() {
        Thread socket_data_in_thread = new Thread(new SocketReadTask(
                this));
        socket_data_in_thread.start();
    }

    /**
     * Same pattern for USB data: a new thread with a UsbReadTask is started for every callback.
     */
    private void deal_usb_out() {

        Thread socket_data_in_thread = new Thread(new UsbReadTask(
                this));
        socket_data_in_thread.start();
    }

    /**
     * Posts an error to the handler only when retries are used up or isDelay is true, then closes
     * every transport. dataState is left at -1 on return in either case.
     */
    final void err_tip(int res, boolean isDelay) {
        if ((retry <= 0) || (isDelay == true)) {
            Message msg = m_handler.obtainMessage();
            msg.what = res;
            // The tables are indexed by the negated code, so res must be zero or a negative error
            // constant; for example, res -2 reads ERROR_NUM[2] and ERROR_DESC[2].
            msg.arg1 = ConsantHelper.ERROR_NUM[0 - res];
            msg.obj = ConsantHelper.ERROR_DESC[0 - res];
            m_handler.sendMessage(msg);
            dataState = 3;
            // close shuts the socket, Bluetooth and USB links, so a later read must connect again.
            close();
        }
        dataState = -1;
    }

    /**
     * Unpacks a fixed-layout record of UTF-16LE text fields starting at byte 10, followed by 1024
     * bytes of photo data at byte 266. info must hold at least 1290 bytes; a shorter array or a
     * non-numeric code makes the method catch the exception and return null.
     */
    private IdCardInfo getIdFromArray(byte[] info) {
        IdCardInfo idDto = null;
        try {
            byte[] bytes;
            String name;
            String sex;
            String nation;
            String birth;
            String address;
            String idNumb;
            String signer;
            String begin;
            String end;
            String remark;

            bytes = new byte[30];
            // The 30-byte name field holds up to 15 UTF-16 code units; trim also removes NUL
            // padding, because it strips every char up to U+0020 at both ends.
            System.arraycopy(info, 10, bytes, 0, 30);
            name = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u540d\u5b57\u4e3a" + name);
            System.out.println("\u540d\u5b57\u4e3a" + name);

            bytes = new byte[2];
            System.arraycopy(info, 40, bytes, 0, 2);
            sex = new String(bytes, "utf-16le").trim();
            // The gender field is one UTF-16 digit, so "1" becomes Integer 1 before the name
            // lookup; a blank or non-digit field throws NumberFormatException and the whole record
            // becomes null.
            sex = PersonCodes.genderName(Integer.valueOf(sex));
            LogUtil.e("GetIdInfoUtil", "\u6027\u522b\u4e3a" + sex);
            System.out.println("\u6027\u522b\u4e3a" + sex);

            bytes = new byte[4];
            System.arraycopy(info, 42, bytes, 0, 4);
            nation = new String(bytes, "utf-16le").trim();
            // The nation field is two UTF-16 digits, so "05" is parsed as 5 before the name
            // lookup.
            nation = PersonCodes.nationName(Integer.valueOf(nation));
            LogUtil.e("GetIdInfoUtil", "\u6c11\u65cf\u4e3a" + nation);
            System.out.println("\u540d\u65cf\u4e3a" + nation);

            bytes = new byte[16];
            System.arraycopy(info, 46, bytes, 0, 16);
            // Birth, begin and end dates are each 16 bytes, eight UTF-16 characters, and are kept
            // as the trimmed text without parsing.
            birth = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u51fa\u751f:" + birth);
            System.out.println("\u51fa\u751f:" + birth);

            bytes = new byte[70];
            System.arraycopy(info, 62, bytes, 0, 70);
            address = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u5730\u5740:" + address);
            System.out.println("\u5730\u5740:" + address);

            bytes = new byte[36];
            System.arraycopy(info, 132, bytes, 0, 36);
            idNumb = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u8eab\u4efd\u8bc1:" + idNumb);
            System.out.println("\u8eab\u4efd\u8bc1:" + idNumb);

            bytes = new byte[30];
            System.arraycopy(info, 168, bytes, 0, 30);
            signer = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u7b7e\u53d1\u673a\u6784:" + signer);
            System.out.println("\u7b7e\u53d1\u673a\u6784:" + signer);

            bytes = new byte[16];
            System.arraycopy(info, 198, bytes, 0, 16);
            begin = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u751f\u6548\u65e5\u671f:" + begin);
            System.out.println("\u751f\u6548\u65e5\u671f:" + begin);

            bytes = new byte[16];
            System.arraycopy(info, 214, bytes, 0, 16);
            end = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u622a\u6b62\u65e5\u671f:" + end);
            System.out.println("\u622a\u6b62\u65e5\u671f:" + end);

            bytes = new byte[36];
            System.arraycopy(info, 230, bytes, 0, 36);
            remark = new String(bytes, "utf-16le").trim();
            LogUtil.e("GetIdInfoUtil", "\u5907\u6ce8:" + remark);
            System.out.println("\u5907\u6ce8:" + remark);
            bytes = new byte[1024];
            // The last 1024 bytes, from offset 266 up to 1290, are passed to IdCardInfo as raw
            // bytes without decoding.
            System.arraycopy(info, 266, bytes, 0, 1024);

            idDto = new IdCardInfo(name, sex, nation, birth,
                    address, idNumb, signer, begin, end, remark, bytes);

        } catch (Exception e) {
            // Any exception from the copies, the charset or the digit parsing lands here, so the
            // method returns null instead of a partly filled record.
            e.printStackTrace();
        }
        return idDto;
    }

    /**
     * Returns the shared static value, that is, whatever the most recently constructed instance
     * obtained in getDeviceId.
     */
    public static String getstaticDeviceId() {
        return deviceId;
    }

    // Remembers the PSAM power-up answer so that a changed card forces the parameters to be read again
    private void reset(byte[] answer, int len) {
        PsamInfoStore.loaded = false;
        PsamInfoStore.buffer = new byte[len];
        System.arraycopy(answer, 0, PsamInfoStore.buffer, 0, len);
    }

    // Whether len bytes starting at srcPos exist in src and fit into dst
    private static boolean fits(byte[] src, int srcPos, byte[] dst, int len) {
        // For example, with a 1024-byte src, srcPos 3 and len 255 the check is 3 <= 769 and
        // passes; a length read from a signed byte such as (byte) 0x90 is -112 and is rejected by
        // len >= 0.
        return len >= 0 && srcPos >= 0 && srcPos <= src.length - len && len <= dst.length;
    }

    /**
     * Passes all four arguments straight to CrcHelper.calc, so offset and length address the given
     * array directly.
     */
    public int Mini_calc_crc(byte[] data, int offset, int length, int initial) {
        return CrcHelper.calc(data, offset, length, initial);
    }

    /**
     * Registers this helper as the USB host's listener, which is how OnRecUsbData gets called when
     * USB data arrives.
     */
    public void setmUsbHost(UsbHost mUsbHost) {
        this.m_usbHost = mUsbHost;
        if (this.m_usbHost != null)
            this.m_usbHost.setmListener(this);
    }

    public void hear_beat_pact() {

    }

    /**
     * Has an empty body; releasing the links is done by close.
     */
    public void colse() {

    }

    /**
     * Closes the links in a fixed order: server socket, then Bluetooth, then USB. Everything runs
     * in one try, so an IOException from an earlier step skips the later ones.
     */
    public void close() {
        try {
            if (m_socketHelper != null)
                m_socketHelper.close();
            if (m_blueToothDLLHelper != null) {
                // The Bluetooth device is closed only when it exists and is connected, but the
                // reference is dropped either way, so registerBlueCard will build a new client
                // next time.
                if (m_blueToothDLLHelper.isDeviceExist() && m_blueToothDLLHelper.isConnected()) {
                    m_blueToothDLLHelper.closeDevice();
                }
                m_blueToothDLLHelper = null;
            }
            if (m_usbHost != null) {

                // The USB host gets one last packet from dataHelper, built with the current
                // sessionID, before it is closed; this happens only after readCard has created
                // dataHelper.
                if (dataHelper != null) {
                    byte[] tmp = new byte[4096];
                    int tmp_len = dataHelper.buildPacket(tmp, sessionID);
                    m_usbHost.send(tmp, 0, tmp_len);
                }
                m_usbHost.close();
                m_usbHost = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a card through the server by alternating two exchanges within one 30-second deadline:
     * a preoccupy request sent to the server over the socket, and command 5/1 sent to the reader
     * over the selected link. It returns without a value; outcomes reach the caller through
     * err_tip messages on the handler or through fields set by other threads.
     */
    public void readCard() {
        identityCard = new IdentityCardZ();
        // connect_server needs setTheServer to have run first; if the connection fails, control
        // skips to the CONNECT_TO_SERVER_ERROR report at the end.
        boolean connected = connect_server();
        if (connected) {
            time_count = 5;
            if (dataHelper == null) {
                dataHelper = new CardDataProcessor();
            }
            // uptimeMillis is used because it does not jump when the wall clock changes; the one
            // deadline bounds the outer loop, the inner loop and the reply wait.
            long delay_time = SystemClock.uptimeMillis() + 30000;
            long pos_time = 0;
            int time;
            boolean firstRequest = true;
            // retry is decremented before it is checked, so the outer loop runs with retry at 2, 1
            // and 0 and breaks on the fourth pass when it reaches -1.
            retry = 3;
            retryLoop:
            while (true) {
                // Each outer pass begins with state 0 and a fresh budget of preoccupy sends.
                retry--;
                if ((!(delay_time >= SystemClock.uptimeMillis())) || (retry < 0))
                    break;
                state = 0;
                time = 3;
                // time starts at 3 and drops by one per preoccupy send, so one outer pass sends at
                // most four requests (at 3, 2, 1 and 0) before the loop condition fails.
                while ((delay_time >= SystemClock.uptimeMillis())
                        && time >= 0) {
                    byte[] data = new byte[1024];
                    if (state == 0) {
                        // The first request of the whole read goes out at once; every later
                        // request waits 500 ms first, so a rejected request is not resent in a
                        // tight loop.
                        if (firstRequest) {
                            firstRequest = false;
                        } else {
                            SystemClock.sleep(500);
                        }
                        time--;
                        LogUtil.i("", "发起预占[" + time + "]");
                        sessionID = "FFFF";
                        preoccupyFlag = 1;
                        state = 0;
                        // The 8-byte request body is all zero except byte 0 = 8 and bytes 2 and 3
                        // = 1; it is encoded with the device id and session "FFFF", and the
                        // returned length is what goes to the socket.
                        byte[] data_tmp = new byte[8];
                        data_tmp[0] = 8;
                        data_tmp[2] = 1;
                        data_tmp[3] = 1;
                        int len = CommandCipher.encodeCommand(data_tmp, 8, deviceId, data, sessionID, true);
                        // Opens a three-second window during which a dataState of 10 lets the
                        // reader command be sent again.
                        pos_time = SystemClock.uptimeMillis() + 3000;
                        m_socketHelper.send(data, 0, len);
                        // From here another thread must change state; until it does, the next
                        // iterations only sleep.
                        state = 1;
                        continue;
                    }
                    // Polls every 300 ms while the server has not answered, still bounded by the
                    // 30-second deadline.
                    if (state == 1) {
                        SystemClock.sleep(300);
                        continue;
                    }
                    // State 4 returns to state 0 after a 300 ms pause, which makes the next
                    // iteration send a new preoccupy request.
                    if (state == 4) {
                        state = 0;
                        SystemClock.sleep(300);
                        continue;
                    }
                    // Any state not handled above, and not 3, sends the reader command; state is
                    // set back to 0 first, so a later preoccupy request follows unless the outer
                    // loop moves on.
                    if (state != 3) {
                        state = 0;
                        do {
                            byte[] tmp = new byte[4096];
                            new PacketEncoder();
                            // Builds command 5 with sub-id 1 and an empty body, encodes it with
                            // flag 1 and the current sessionID, and copies the encoded bytes into
                            // the 4096-byte send buffer.
                            CommandPacket command = new CommandPacket();
                            command.reset();
                            command.setCmdId((byte) 5);
                            command.setSubId((byte) 1);
                            command.setDataLen(0);
                            command.setData(command.getData());
                            command.pack();
                            byte[] encoded = new byte[4000];
                            int iResult = PacketEncoder.encode(command, encoded, 1, sessionID);
                            System.arraycopy(encoded, 0, tmp, 0, iResult);
                            // dataState is cleared before sending so the wait below can only end
                            // on the answer to this command or on the deadline.
                            dataState = 0;
                            // The helper registers itself as listener before each send because
                            // send() detaches the listener; without this the reply would not come
                            // back through the callbacks.
                            if (m_type == 2) {
                                if (m_usbHost != null) {
                                    m_usbHost.setmListener(this);
                                    boolean is = m_usbHost.send(tmp, 0, iResult);
                                    if (!is) {
                                        m_usbHost.close();
                                        err_tip(ConsantHelper.READER_ERROR, true);
                                        return;
                                    }
                                }
                            } else if (m_type == 1) {
                                if (m_blueToothDLLHelper != null) {
                                    m_blueToothDLLHelper.setmListener(this);
                                    boolean is = m_blueToothDLLHelper.send(tmp, 0, iResult);
                                    if (!is) {
                                        err_tip(ConsantHelper.READER_ERROR, true);
                                        try {
                                            m_blueToothDLLHelper.closeDevice();
                                        } catch (Exception e) {
                                            System.out.println("蓝牙socket null");
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                }
                            } else if (m_type == 3 && m_uartDLLHelper != null) {
                                // The UART link is opened for each command and closed again on
                                // failure, timeout or success, so it is never left open between
                                // reads.
                                boolean bOpen = m_uartDLLHelper.openDevice();
                                if (!bOpen) {
                                    LogUtil.i("", "透传打开失败...");
                                    err_tip(ConsantHelper.UART_PASSTHOUGH_OPEN_ERROR, true);
                                    return;
                                }
                                m_uartDLLHelper.setmListener(this);
                                if (!m_uartDLLHelper.send(tmp, 0, iResult)) {
                                    err_tip(ConsantHelper.READER_ERROR, true);
                                    m_uartDLLHelper.closeDevice();
                                    return;
                                }
                            }
                            // Wait until the data listeners move dataState on
                            do {
                                // The loop spins without sleeping, and the 30-second deadline is
                                // its only bound if no other thread changes dataState.
                                if (delay_time < SystemClock.uptimeMillis()) {
                                    LogUtil.i("", " she 数据超时...");
                                    err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                                    if (m_type == 3) {
                                        m_uartDLLHelper.closeDevice();
                                    }
                                    return;
                                }
                            } while (dataState == 0);
                            // dataState 1 ends the read with no further report to the handler.
                            if (dataState == 1) {
                                if (m_type == 3) {
                                    m_uartDLLHelper.closeDevice();
                                }
                                return;
                            }
                            // Any other value waits one second; only 10 keeps the do-while going,
                            // and then only while the three-second window from the last preoccupy
                            // request is still open.
                            SystemClock.sleep(1000);
                            if (dataState != 10) {
                                break;
                            }
                            if (dataState == 3) {
                                return;
                            }
                        } while (pos_time >= SystemClock.uptimeMillis());
                    }
                    // Both state 3 and a finished command exchange move to the next outer pass,
                    // which uses up one retry.
                    continue retryLoop;
                }
                // Reached when the inner loop ends because the deadline passed or four preoccupy
                // requests went unanswered.
                LogUtil.i("", "预占交互中,数据超时...");
                err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
                return;
            }
            // After the outer loop, a timeout is reported only when the deadline has passed;
            // running out of retries inside the deadline returns without a message.
            if (delay_time < SystemClock.uptimeMillis()) {
                LogUtil.i("", "总次数或者时间超时...");
                err_tip(ConsantHelper.SOMETHING_WRONG_NEED_RETRY, true);
            }
            return;
        }
        err_tip(ConsantHelper.CONNECT_TO_SERVER_ERROR, true);
    }

    /**
     * Does nothing when setTheServer has not created the socket client yet.
     */
    public void send_server(byte[] command, int offset,
                            int len) {
        if (m_socketHelper != null) {
            m_socketHelper.send(command, offset, len);
        }
    }

    /**
     * Reuses an existing Bluetooth client when possible: a connected one only has its receive
     * buffer cleared, and a disconnected one is first asked to reconnect. Only when both fail is a
     * new client built for the given address.
     */
    public boolean registerBlueCard(String mac) {
        if (m_blueToothDLLHelper == null) {
            m_blueToothDLLHelper = new BluetoothClient(this);
            m_blueToothDLLHelper.setDevice(mac);
            return m_blueToothDLLHelper.connectPhone();
        } else {
            // Clearing the receive buffer keeps leftover bytes from an earlier exchange out of the
            // next recv.
            if (m_blueToothDLLHelper.isConnected()) {
                m_blueToothDLLHelper.rxbuf_clear();
                return true;
            } else if (m_blueToothDLLHelper.reconnect()) {
                return true;
            } else {
                // The new client replaces the old reference without closing it, and its connect
                // result is returned.
                m_blueToothDLLHelper = new BluetoothClient(this);
                m_blueToothDLLHelper.setDevice(mac);
                return m_blueToothDLLHelper.connectPhone();
            }
        }
    }

    /**
     * m_socketHelper is only created in setTheServer, so that method has to be called before this
     * one.
     */
    public boolean connect_server() {
        return m_socketHelper.connect(serverHost, serverPort);
    }

    /**
     * Chooses the receiving link by m_type in the same way as send, and returns 0 for any other
     * mode, which every caller treats as no reply.
     */
    public int recv(byte[] output, int time) {
        return (m_type == 1) ? m_blueToothDLLHelper.recvRfid(output, 15000)
                : (m_type == 2) ? m_usbHost.recvServer(output, 15000) : (m_type == 3) ? m_uartDLLHelper.recvServer(
                output, 15000) : 0;
    }

    /**
     * Detaches the link's listener before writing, the opposite of readCard, which attaches this
     * helper before each send; synchronous callers then collect the answer with recv. The return
     * is false for an unknown m_type.
     */
    public boolean send(byte[] packet, int offset, int length) {
        boolean is = false;
        if (m_type == 1) {
            m_blueToothDLLHelper.setmListener(null);
            is = m_blueToothDLLHelper.send(packet, 0, length);
        } else if (m_type == 2) {
            m_usbHost.setmListener(null);
            is = m_usbHost.send(packet, 0, length);
        } else if (m_type == 3) {
            m_uartDLLHelper.setmListener(null);
            is = m_uartDLLHelper.send(packet, 0, length);
        }
        return is;
    }

    /**
     * Runs on the caller's thread and returns at once; the actual reading happens on the thread
     * started by deal_socket_out.
     */
    @Override
    public void OnRecServerData() {
        this.deal_socket_out();
    }

    /**
     * As with server data, the USB read runs on a new thread started by deal_usb_out.
     */
    @Override
    public void OnRecUsbData() {
        this.deal_usb_out();
    }

    public int getErr_type() {
        return Errtype;
    }

    public void setErr_type(int errType) {
        this.Errtype = errType;
    }

    public IdCardInfo getIdFromArray() {
        return idInfo;
    }

    public void setIdFromArray(IdCardInfo idInfo) {
        this.idInfo = idInfo;
    }

    public Handler getHandler() {
        return m_handler;
    }

    public void setHandler(Handler handler) {
        this.m_handler = handler;
    }

    /**
     * Stores the link selector used by send and recv: 1 Bluetooth, 2 USB, 3 UART.
     */
    public void setmGetIdInfoMethod(int mGetIdInfoMethod) {
        this.m_type = mGetIdInfoMethod;
    }

    /**
     * Creates the socket client that connect_server uses and hands it the handler current at this
     * moment; a later setHandler call does not reach the socket client.
     */
    public void setTheServer(String serverUrl, int serverPort) {
        this.serverHost = serverUrl;
        this.serverPort = serverPort;
        m_socketHelper = new SocketClient(
                this);
        m_socketHelper.setHandler(m_handler);
    }

    /**
     * Stores the proxy address and port, then follows the same path as the two-argument overload.
     */
    public void setTheServer(String serverHost, int serverPort,
                             String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        setTheServer(serverHost, serverPort);
    }

    public IdentityCardZ getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(IdentityCardZ identityCard) {
        this.identityCard = identityCard;
    }

    /**
     * Stores the telephony device id in the shared static deviceId and falls back to a fixed
     * literal when the platform returns null.
     */
    public void getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiString = telephonyManager.getDeviceId();
        LogUtil.e("GetIdInfoUtil", "imei:" + imeiString);
        if (imeiString == null)
            imeiString = "2015102615231234";

        deviceId = imeiString;
    }

    public void setBmpPath(String bmpPath) {
        this.bmpPath = bmpPath;
    }

    public void setBluetooth(BluetoothClient client) {
        m_blueToothDLLHelper = client;
    }

    public void setUartCominicat(UartCominicat m_uartDLLHelper) {
        this.m_uartDLLHelper = m_uartDLLHelper;
    }

    public byte[] getIDCardAllinfo() {
        return idcardAllinfo;
    }

    public byte[] getImage() {
        return m_bmpImage;
    }

    public short[] getImagelen() {
        return m_imageLen;
    }

    /**
     * Queries a version string for one of five accepted type bytes; any other type returns null
     * without contacting the device. The type byte itself is the whole payload of a 0x00/0x02
     * frame.
     */
    public String get_DeviceVersion(byte type) {
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];

        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];

        byte[] data = new byte[1024];
        int[] dataLen = new int[1];

        byte cmdID = 0;
        String str = null;
        // Only these device types answer the version query
        if (type == 0x44 || type == 0x41 || type == 0x42 || type == 0x48 || type == 0x50) {
            // The type byte doubles as the command byte placed in the request body.
            cmdID = type;
        } else {
            return str;
        }
        byte[] byteResult = new byte[256];
        int[] lens = new int[1];

        ByteAppender.appendByte(cmdID, byteResult, lens);

        // Uses the same frame type as get_deviceinfo; only the command byte differs.
        packetLen[0] = FrameCodec.encodeFrame((byte) 0x00, (byte) 0x02, byteResult, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0002(get_DeviceVersion) packet failed!");
            return str;
        }

        replyLength[0] = recv(reply, 15000);

        if (replyLength[0] == 0) {
            LogUtil.e("", "recv 0002(get_DeviceVersion) reply failed!");
            return str;
        }

        if (FrameParser.parse(reply, replyLength[0], data, dataLen) != 0) {
            LogUtil.e("", "analyse 0002(get_DeviceVersion) packet failed!");
            return str;
        }

        if (PacketParser.parseLengthPacket(data, packet, packetLen) != 0) {
            LogUtil.e("", "0002(get_DeviceVersion) failed!");
            return str;
        }

        // The reply is cut to 40 bytes; a 52-byte body keeps its first 40, and a shorter body
        // leaves zero bytes at the end that trim removes.
        if (packetLen[0] > 40) {
            packetLen[0] = 40;
        }
        byte[] bytesForName = new byte[40];
        System.arraycopy(packet, 0, bytesForName, 0, packetLen[0]);
        try {
            // The bytes are decoded as GB2312; if the charset were missing, the exception is
            // printed and null is returned.
            str = new String(bytesForName, "GB2312").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("软件版本:" + str);

        return str;
    }

    /**
     * Reads the SIM ICCID into iccidString, then runs a blank check on slot 1 and returns its
     * status byte. Returns -1 if either exchange fails.
     */
    public int readSimICCID(byte[] iccidString) {
        byte[] simFlag = new byte[1];
        byte[] simSW = new byte[1];
        byte[] result = new byte[48];
        byte[] fid = new byte[1];
        byte[] rand = new byte[1];
        byte[] data = new byte[48];

        int retcode = Mini_sim_iccid_get_mid(simFlag, iccidString);
        if (retcode != -1) {
            // The blank check's outputs other than the status byte go into local buffers and are
            // discarded.
            retcode = Mini_sim_blank_check_mid((byte) 1, simSW, fid, result, rand, data);
            if (retcode == -1) {
                return -1;
            } else {
                return (int) simSW[0];
            }
        } else {
            return -1;
        }
    }

    /**
     * Writes the IMSI and then the SMSC; the SMSC write is attempted only after the IMSI write
     * succeeds, and either failure returns false.
     */
    public boolean writeSimCard(String imsi, String smsc) {
        // The same IMSI bytes, taken with the platform's default charset, are sent for both slots.
        int retcode = Mini_sim_imsi_write_mid(imsi.getBytes(), imsi.getBytes());
        if (retcode != -1) {
            // The SMSC string is also converted with the default charset and sent with a two-byte
            // length prefix.
            retcode = Mini_sim_smsc_write_mid(smsc.getBytes());

            if (retcode == -1) {
                return false;
            } else {

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends an empty 0x0D/0x02 frame and turns the returned data into a hex string through
     * Commen.hax2str. Returns null when the exchange fails, when the reply status is nonzero, or
     * when the length is zero.
     */
    public String Mini_get_idcarddn_mid( ) {
        String idcarddn = null;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte cmdID = (byte) 0x0D;
        byte subID = (byte) 0x02;
        byte[] data = new byte[256];
        int[] lens = new int[1];
        lens[0] = 0;

        byte[] dn_data = new byte[1024];
        byte dn_data_len = 0;

        // lens[0] is 0, so the frame carries no body.
        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0D02(Mini_dn_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 3000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0D02(Mini_dn_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0D02(Mini_dn_get_mid) packet failed!");
                } else {
                    int result = -1;

                    do {
                        // The first reply byte is a status, and only 0 lets parsing go on.
                        if (replyData[0] != 0x00) {
                            result = -1;
                            break;
                        }

                        // Byte 1 holds the data length, and the data starts at byte 3, so byte 2
                        // is skipped.
                        dn_data_len = replyData[1];

                        // The length is a signed byte, so a value of 0x80 or more is negative and
                        // is rejected by fits before the copy.
                        if (!fits(replyData, 3, dn_data, dn_data_len)) {
                            result = -1;
                            break;
                        }
                        System.arraycopy(replyData, 3, dn_data, 0, dn_data_len);

                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "0D02(Mini_dn_get_mid) failed!");
                    } else {
                        // A zero length counts as success but leaves the result null.
                        if (dn_data_len > 0) {
                            idcarddn = Commen.hax2str(dn_data, 0, dn_data_len);
                        }
                    }
                }
            }
        }
        return idcarddn;
    }

    /**
     * Sends the single byte 0x53 in a 0x00/0x01 frame and returns 1 only when the reply's status
     * byte is 0, otherwise -1.
     */
    public int Mini_handshake_mid() {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte cmdID = (byte) 0x00;
        byte subID = (byte) 0x01;
        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;
        // The post-increment writes 0x53 at index 0 and leaves lens[0] at 1, the body length.
        data[lens[0]++] = 0x53;

        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0001(Mini_handshake_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 3000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0001(Mini_handshake_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0001(Mini_handshake_mid) packet failed!");
                } else {
                    int result = -1;
                    do {
                        if (replyData[0] != 0x00) {
                            result = -1;
                            break;
                        }
                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "0001(Mini_handshake_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Sends the request built by PacketParser.buildCommandPacket and has
     * PacketParser.parseShortPacket write the record length into textLen and the bytes into text.
     * Returns 1 on success and -1 on any failed step; text must be large enough for the record.
     */
    public int Mini_idcard_read(short[] textLen, byte[] text) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[2048];
        int[] replyLength = new int[1];
        byte[] data = new byte[2048];
        int[] lens = new int[1];

        LogUtil.e("", "send 0A04(Mini_idcard_read) packet start");

        // The request frame comes ready-made from PacketParser, so no payload is assembled here.
        PacketParser.buildCommandPacket(packet, packetLen);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0A04(Mini_idcard_read) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0A04(Mini_idcard_read) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse 0A04(Mini_idcard_read) packet failed!");
                } else {
                    // A nonzero result means the reply body did not have the expected layout.
                    int result = PacketParser.parseShortPacket(data, lens[0], textLen, text);

                    if (result != 0) {
                        LogUtil.e("", "0A04(Mini_idcard_read) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Does the same exchange as the two-argument overload, then splits the record into fields and
     * converts the photo block through the native Huaxu_Wlt2Bmp call, copying the result into
     * image. Returns 1 only when the record parses, the photo block fits and the conversion
     * reports 1.
     */
    public int Mini_idcard_read(short[] textLen, byte[] text, byte[] image) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[2048];
        int[] replyLength = new int[1];
        byte[] data = new byte[2048];
        int[] lens = new int[1];

        IdCardData idCardData = new IdCardData();
        byte[] tempBuf = new byte[1024];
        byte[] textTemp = new byte[64];
        int TextLen;
        int ImageLen;
        byte[] imageTemp = new byte[2048];
        int[] imageLength = new int[2];

        LogUtil.e("", "send 0A04(Mini_idcard_read) packet start");

        PacketParser.buildCommandPacket(packet, packetLen);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0A04(Mini_idcard_read) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0A04(Mini_idcard_read) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse 0A04(Mini_idcard_read) packet failed!");
                } else {
                    int result = PacketParser.parseShortPacket(data, lens[0], textLen, text);

                    if (result != 0) {
                        LogUtil.e("", "0A04(Mini_idcard_read) failed!");
                    } else {
                        ret = 1;
                        new DataUnpacker();
                        // Text and image lengths are big-endian at bytes 10–11 and 12–13; for
                        // example, 0x01 0x00 gives TextLen 256 and 0x04 0x00 gives ImageLen 1024.
                        TextLen = ((text[10] & 0xFF) << 8) | (text[11] & 0xFF);
                        ImageLen = ((text[12] & 0xFF) << 8) | (text[13] & 0xFF);
                        System.out.println(" TextLen=" + TextLen + ", ImageLen=" + ImageLen);

                        Arrays.fill(tempBuf, (byte) 0);
                        // Fields start at byte 14 here, four bytes later than in getIdFromArray's
                        // layout, since the two length words come before them.
                        System.arraycopy(text, 14, tempBuf, 0, 30);
                        DataUnpacker.unpack(idCardData.name, tempBuf, 30);

                        Arrays.fill(tempBuf, (byte) 0);
                        Arrays.fill(textTemp, (byte) 0);
                        System.arraycopy(text, 44, tempBuf, 0, 2);
                        DataUnpacker.unpack(textTemp, tempBuf, 2);
                        // The gender field unpacks to one ASCII digit, so '1' minus '0' gives 1.
                        idCardData.gender = (byte) (textTemp[0] - '0');

                        Arrays.fill(tempBuf, (byte) 0);
                        Arrays.fill(textTemp, (byte) 0);
                        System.arraycopy(text, 46, tempBuf, 0, 4);
                        DataUnpacker.unpack(textTemp, tempBuf, 4);
                        // The nation code is two ASCII digits combined as tens and units, so "05"
                        // gives 0 * 10 + 5 = 5.
                        idCardData.nation = (byte) ((textTemp[0] - '0') * 10 + textTemp[1] - '0');

                        Arrays.fill(tempBuf, (byte) 0);
                        System.arraycopy(text, 50, tempBuf, 0, 16);
                        DataUnpacker.unpack(idCardData.birthday, tempBuf, 16);

                        Arrays.fill(tempBuf, (byte) 0);
                        System.arraycopy(text, 66, tempBuf, 0, 70);
                        // Each field is zero-filled into tempBuf before copying, so a shorter
                        // field does not carry bytes from the previous one into unpack.
                        DataUnpacker.unpack(idCardData.address, tempBuf, 210);

                        Arrays.fill(tempBuf, (byte) 0);
                        System.arraycopy(text, 136, tempBuf, 0, 36);
                        DataUnpacker.unpack(idCardData.idNumber, tempBuf, 36);

                        Arrays.fill(tempBuf, (byte) 0);
                        System.arraycopy(text, 172, tempBuf, 0, 30);
                        DataUnpacker.unpack(idCardData.department, tempBuf, 90);

                        Arrays.fill(tempBuf, (byte) 0);
                        System.arraycopy(text, 202, tempBuf, 0, 32);
                        DataUnpacker.unpack(idCardData.validPeriod, tempBuf, 32);

                        imageLength[0] = (short) (ImageLen);
                        // The photo block starts right after the text, at TextLen + 14; with
                        // TextLen 256 and ImageLen 1024 it covers bytes 270 to 1293, and it has to
                        // fit both in text and in the 2048-byte imageTemp.
                        if (!fits(text, TextLen + 14, imageTemp, ImageLen)) {
                            LogUtil.e("", "0A04(Mini_idcard_read) failed!");
                            ret = -1;
                            return ret;
                        }
                        System.arraycopy(text, TextLen + 14, imageTemp, 0, ImageLen);
                        try {
                            // The native conversion writes into the 38862-byte wlt buffer and
                            // returns 1 on success; the 708 argument is passed as given.
                            byte[] wlt = new byte[38862];
                            int len = JniCall.Huaxu_Wlt2Bmp(imageTemp, wlt, 708);
                            if (len == 1) {
                                // Copies exactly image.length bytes, so image can be no longer
                                // than the 38862-byte buffer.
                                for (int index = 0; index < image.length; index++) {
                                    image[index] = wlt[index];
                                }
                            } else {
                                ret = -1;
                            }

                        } catch (Exception e) {
                            // Only Exception subclasses are caught; an Error such as
                            // UnsatisfiedLinkError from the native call is not caught and reaches
                            // the caller.
                            e.printStackTrace();
                            ret = -1;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Sends file information for an update as a 0xB0/0x01 frame and returns 1 when the reply
     * status is 0. The body is little-endian: a two-byte body length, the index, a two-byte name
     * length and the name, four bytes of file size, two of block size, the low two bytes of the
     * checksum and two zero bytes.
     */
    public int Mini_send_update_fileInfo_mid(byte index ,
                                             byte[] szFileName , int nFileSize , short nBlockSize , int nCheckSum ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] data = new byte[1024];
        int[] lens = new int[1];

        lens[0] = 0;

        // The first two bytes are reserved for the body length, which is only known after every
        // field has been written.
        lens[0] += 2;

        data[lens[0]++] = index;

        // The name length takes two bytes, so a name longer than the 1024-byte buffer can hold
        // makes arraycopy throw.
        data[lens[0]++] = (byte) ((int) szFileName.length & 0xff);
        data[lens[0]++] = (byte) (((int) szFileName.length >> 8) & 0xff);
        System.arraycopy(szFileName, 0, data, lens[0], szFileName.length);
        lens[0] += szFileName.length;

        data[lens[0]++] = (byte) ((int) nFileSize & 0xff);
        data[lens[0]++] = (byte) (((int) nFileSize >> 8) & 0xff);
        data[lens[0]++] = (byte) (((int) nFileSize >> 16) & 0xff);
        data[lens[0]++] = (byte) (((int) nFileSize >> 24) & 0xff);

        data[lens[0]++] = (byte) ((int) nBlockSize & 0xff);
        data[lens[0]++] = (byte) (((int) nBlockSize >> 8) & 0xff);

        data[lens[0]++] = (byte) ((int) nCheckSum & 0xff);
        data[lens[0]++] = (byte) (((int) nCheckSum >> 8) & 0xff);

        data[lens[0]++] = 0;
        data[lens[0]++] = 0;

        // With an 8-byte name the buffer holds 2 + 1 + 2 + 8 + 4 + 2 + 2 + 2 = 23 bytes, so the
        // length written is 21, as 0x15 0x00.
        short len = (short) (lens[0] - 2);
        data[0] = (byte) (len & 0xff);
        data[1] = (byte) ((len >> 8) & 0xff);

        // The frame carries all 23 bytes, including the length prefix.
        packetLen[0] = FrameCodec.encodeFrame((byte) 0xb0, (byte) 0x01, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send B001(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv B001(Mini_psam_id_get_mid) reply failed!");
            } else {
                // The reply is parsed into the same data buffer, overwriting the request body,
                // which has already been sent.
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse B001(Mini_send_update_fileInfo_mid) packet failed!");
                } else {
                    int result = -1;
                    do {
                        if (data[0] != 0x00) {
                            result = -1;
                            break;
                        }
                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "B001(Mini_send_update_fileInfo_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Sends one update data block as a 0xB0/0x02 frame: a two-byte body length, the index, a
     * two-byte block length, a two-byte checksum, a two-byte copy length and then blkDataLen bytes
     * of blkData. Returns 1 when the reply status is 0.
     */
    public int Mini_send_update_blockdata_mid(byte index ,
                                              short blkdataLen , short blkdataChkSum , byte[] blkData , int blkDataLen ) {
        int ret = -1;
        byte[] packet = new byte[1024 * 4 + 100];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] data = new byte[1024 * 4 + 100];
        int[] lens = new int[1];

        lens[0] = 0;

        lens[0] += 2;

        data[lens[0]++] = index;

        data[lens[0]++] = (byte) ((int) blkdataLen & 0xff);
        data[lens[0]++] = (byte) (((int) blkdataLen >> 8) & 0xff);

        data[lens[0]++] = (byte) ((int) blkdataChkSum & 0xff);
        data[lens[0]++] = (byte) (((int) blkdataChkSum >> 8) & 0xff);

        // Only the low 16 bits of blkDataLen are sent, and the 4196-byte buffer leaves room for at
        // most 4187 bytes of block after the 9-byte header.
        data[lens[0]++] = (byte) ((int) blkDataLen & 0xff);
        data[lens[0]++] = (byte) (((int) blkDataLen >> 8) & 0xff);

        // Copies blkDataLen bytes, so blkData must hold at least that many.
        System.arraycopy(blkData, 0, data, lens[0], blkDataLen);
        lens[0] += blkDataLen;

        // For a 4096-byte block, lens[0] ends at 4105 and the prefix is 4103, written as 0x07
        // 0x10.
        short len = (short) (lens[0] - 2);
        data[0] = (byte) (len & 0xff);
        data[1] = (byte) ((len >> 8) & 0xff);

        packetLen[0] = FrameCodec.encodeFrame((byte) 0xb0, (byte) 0x02, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send B002(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv B002(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse B001(Mini_send_update_fileInfo_mid) packet failed!");
                } else {
                    int result = -1;
                    do {
                        if (data[0] != 0x00) {
                            result = -1;
                            break;
                        }
                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "B001(Mini_send_update_fileInfo_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Sends one update control byte in a 0xB0/0x03 frame and returns 1 when the reply status is 0.
     */
    public int Mini_send_update_cmd_mid(byte update_ctrlcmd ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] data = new byte[1024];
        int[] lens = new int[1];

        lens[0] = 0;
        // The body is just this byte, with no length prefix, unlike the file-info and block
        // frames.
        data[lens[0]++] = update_ctrlcmd;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0xb0, (byte) 0x03, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send B003(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv B003(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse B003(Mini_send_update_cmd_mid) packet failed!");
                } else {
                    int result = -1;
                    do {
                        if (data[0] != 0x00) {
                            result = -1;
                            break;
                        }
                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "B003(Mini_send_update_cmd_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Asks for update status for one index (a 0xB0/0x05 frame) and unpacks the PSAM status, SIM
     * status, IMSI and PSAM application version from the reply. Returns -1 if the exchange fails,
     * 0 when the PSAM status ends at zero (including a failed status or a bad layout), and 1
     * otherwise.
     */
    public int Mini_get_update_info_mid(byte index, byte[] psam_status , byte[] sim_status , byte[] sim_imsi , short[] sim_imsilen , byte[] psam_appver , byte[] psam_appver_len ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] data = new byte[1024];
        int[] lens = new int[1];

        lens[0] = 0;
        data[lens[0]++] = index;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0xb0, (byte) 0x05, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send B005(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv B005(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse B005(Mini_get_update_info_mid) packet failed!");
                } else {
                    psam_status[0] = 0;
                    int replyLen = lens[0];
                    byte[] reserved = new byte[1];
                    psam_status[0] = 0;
                    // The status byte is followed by a little-endian body length
                    if (data[0] == 0x00 && (data[1] | data[2] << 8) <= replyLen) {
                        // After the length come a reserved byte at 3, the PSAM status at 4, the
                        // SIM status at 5, a little-endian IMSI length at 6–7, the IMSI bytes, and
                        // then one length byte followed by the application version.
                        reserved[0] = data[3];
                        psam_status[0] = data[4];
                        sim_status[0] = data[5];

                        // The two length bytes are combined with sign extension from each byte, so
                        // lengths are only reliable when both bytes stay below 0x80.
                        sim_imsilen[0] = data[6];
                        sim_imsilen[0] |= data[7] << 8;
                        // With a 15-byte IMSI, the IMSI occupies bytes 8–22, the version length is
                        // at byte 23 and the version starts at 24.
                        int offset = sim_imsilen[0] + 8;
                        if (fits(data, 8, sim_imsi, sim_imsilen[0]) && offset < data.length
                                && fits(data, offset + 1, psam_appver, data[offset])) {
                            System.arraycopy(data, 8, sim_imsi, 0, sim_imsilen[0]);

                            byte size = data[offset];
                            System.arraycopy(data, offset + 1, psam_appver, 0, size);
                            psam_appver_len[0] = size;
                        } else {
                            // Any mismatch in the nested lengths clears the PSAM status, so the
                            // caller sees 0 rather than partly copied fields.
                            psam_status[0] = 0;
                        }
                    }
                    // psam_status is cleared before parsing, so an error reply or a failed layout
                    // check both give 0 here.
                    ret = psam_status[0] == 0 ? 0 : 1;
                }
            }
        }
        return ret;
    }

    /**
     * Reads the SIM ICCID with an empty 0x03/0x0F frame; the ICCID length is returned in
     * iccidFlag[0] and the bytes in iccidString. Returns 1 on success, -1 otherwise.
     */
    public int Mini_sim_iccid_get_mid(byte[] iccidFlag , byte[] iccidString ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte cmdID = (byte) 0x03;
        byte subID = (byte) 0x0f;
        byte[] data = new byte[1024];
        int[] lens = new int[1];

        lens[0] = 0;

        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 030F(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 030F(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("", "analyse 030F(Mini_sim_iccid_get_mid) packet failed!");
                } else {
                    int result = -1;

                    do {
                        if (data[0] != 0x00) {
                            result = -1;
                            break;
                        } else {
                            // The length is stored before it is checked, so on a bad length the
                            // caller still sees the raw byte in iccidFlag.
                            iccidFlag[0] = data[1];
                            // The ICCID starts at byte 2 and must fit both in the reply and in
                            // iccidString.
                            if (!fits(data, 2, iccidString, iccidFlag[0])) {
                                result = -1;
                                break;
                            }
                            System.arraycopy(data, 2, iccidString, 0, iccidFlag[0]);
                        }

                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "030F(Mini_sim_iccid_get_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Runs a SIM blank check for one slot with a 0x03/0x0A frame. The reply holds a status, a
     * return code, a length byte with that many command-return bytes, then a count byte with that
     * many data bytes. Returns 1 only when both sections fit the caller's arrays.
     */
    public int Mini_sim_blank_check_mid(byte SIM_Slot_Idx , byte[] retcode , byte[] file_label , byte[] command_ret , byte[] return_num , byte[] back_data ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte cmdID = (byte) 0x03;
        byte subID = (byte) 0x0a;
        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;

        data[lens[0]++] = SIM_Slot_Idx;

        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 030A(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 030A(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 030A(Mini_sim_blank_check_mid) packet failed!");
                } else {
                    int result;

                    do {
                        if (replyData[0] != 0x00) {
                            result = -1;
                            break;
                        }

                        // retcode is filled before the length checks, so it holds the device's
                        // code even when the method later returns -1.
                        retcode[0] = replyData[1];
                        file_label[0] = replyData[2];
                        if (!fits(replyData, 3, command_ret, file_label[0])) {
                            result = -1;
                            break;
                        }
                        System.arraycopy(replyData, 3, command_ret, 0, file_label[0]);
                        // With file_label 2, command_ret comes from bytes 3–4, the count is at
                        // byte 5 and back_data starts at byte 6.
                        int offset = 3 + file_label[0];
                        return_num[0] = replyData[offset];
                        offset++;
                        if (!fits(replyData, offset, back_data, return_num[0])) {
                            result = -1;
                            break;
                        }
                        System.arraycopy(replyData, offset, back_data, 0, return_num[0]);
                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "030A(Mini_sim_blank_check_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Writes IMSI values for two SIM slots with a 0x03/0x0B frame, each as one length byte
     * followed by the bytes. Returns 1 when the reply status is 0.
     */
    public int Mini_sim_imsi_write_mid(byte[] sam1_imsi , byte[] sam2_imsi ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte cmdID = (byte) 0x03;
        byte subID = (byte) 0x0b;
        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;

        // Each length fits in one byte; two 15-byte IMSIs give a 32-byte body, and together they
        // must fit the 256-byte buffer.
        data[lens[0]++] = (byte) sam1_imsi.length;
        System.arraycopy(sam1_imsi, 0, data, lens[0], sam1_imsi.length);
        lens[0] += sam1_imsi.length;

        data[lens[0]++] = (byte) sam2_imsi.length;
        System.arraycopy(sam2_imsi, 0, data, lens[0], sam2_imsi.length);
        lens[0] += sam2_imsi.length;

        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 030B(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 030B(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 030B(Mini_sim_imsi_write_mid) packet failed!");
                } else {
                    int result = -1;

                    do {
                        if (replyData[0] != 0x00) {
                            result = -1;
                            break;
                        }
                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "030B(Mini_sim_imsi_write_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Writes the SMSC number with a 0x03/0x0C frame and returns 1 when the reply status is 0.
     */
    public int Mini_sim_smsc_write_mid(byte[] smsc ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte cmdID = (byte) 0x03;
        byte subID = (byte) 0x0c;
        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;

        // The length is little-endian in two bytes, so a 14-byte SMSC is sent as 0x0E 0x00
        // followed by the bytes.
        data[lens[0]++] = (byte) ((int) smsc.length >> 0);
        data[lens[0]++] = (byte) ((int) smsc.length >> 8);
        System.arraycopy(smsc, 0, data, lens[0], smsc.length);
        lens[0] += smsc.length;

        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 030C(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 030C(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 030C(Mini_sim_smsc_write_mid) packet failed!");
                } else {
                    int result = -1;

                    do {
                        if (replyData[0] != 0x00) {
                            result = -1;
                            break;
                        }

                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", "030C(Mini_sim_smsc_write_mid) failed!");
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reads the PSAM card id for a slot with a 0x03/0x07 frame whose body is the slot, 0x08, 0 and
     * serialNo. On success it copies 17 card-id bytes from reply offset 3 and 8 APDU bytes from
     * offset 20; cardId and apduRet must hold at least 17 and 8 bytes.
     */
    public int Mini_psam_id_get_mid(byte SlotIdx , byte[] serialNo , byte[] cardId , byte[] apduRet ) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte cmdID = (byte) 0x03;
        byte subID = (byte) 0x07;
        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;

        // The slot index comes first, followed by the fixed pair 0x08, 0 that this request always
        // sends.
        data[lens[0]++] = SlotIdx;
        data[lens[0]++] = 0x08;
        data[lens[0]++] = 0;

        System.arraycopy(serialNo, 0, data, lens[0], serialNo.length);
        lens[0] += serialNo.length;

        packetLen[0] = FrameCodec.encodeFrame(cmdID, subID, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0307(Mini_psam_id_get_mid) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0307(Mini_psam_id_get_mid) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0307(Mini_psam_id_get_mid) packet failed!");
                } else {
                    int result = -1;

                    do {
                        if (replyData[0] != 0x00) {
                            // A nonzero status is kept so the log shows its hex value, but the
                            // method still returns -1.
                            result = replyData[0];
                            break;
                        } else {
                            System.arraycopy(replyData, 3, cardId, 0, 17);
                            System.arraycopy(replyData, 20, apduRet, 0, 8);
                        }

                        result = 0;
                    } while (false);

                    if (result != 0) {
                        LogUtil.e("", String.format("0307(Mini_psam_id_get_mid) failed, res=0x%02x", result));
                    } else {
                        ret = 1;
                    }
                }
            }
        }

        return ret;
    }


    /**
     * Returns 1 without sending any frame or touching its arguments.
     */
    public int Mini_psam_apdu_mid(byte[] sendForm, char letLength, byte sendFlag, byte[] back_data, char[] retFlag ) {
        return 1;
    }

    /**
     * Kept as a separate entry point that does exactly what Pro_PrintStart does.
     */
    public int Mini_printer_start() {
        return Pro_PrintStart();
    }

    /**
     * Replays the queued print jobs in the order PsamInfoStore.entries records them: parameter
     * frames and text frames are batched into one buffer and sent through Pro_PrintString, while
     * each bitmap is sent on its own through Pro_Printbitmap. It always clears the queues before
     * returning and reports 1 when everything was sent.
     */
    public int Pro_PrintStart() {
        // 105 is returned when the queued bytes for a job do not start with the marker that job
        // kind needs.
        int ret = 105;


        byte[] data = new byte[4096];
        int[] dataLen = new int[1];

        byte[] text = new byte[4096];
        int textLen;
        byte[] cmd = new byte[1];

        byte[] szCmd = new byte[1];
        byte[] szMode = new byte[1];
        byte[] szDensity = new byte[1];

        byte[] szLocation = new byte[1];
        byte[] szTopSpace = new byte[1];
        byte[] szBottomSpace = new byte[1];

        short width;
        short height;

        byte[] pData;
        int j;
        int i = 0;

        // The job count is logged before any bytes are popped.
        LogUtil.d("GetIdInfoUtil", "print start, count=" + PsamInfoStore.entries.size());

        // The loop only reads the entries; the list is cleared by Pro_PrintClrbuf once the loop
        // ends or a job fails.
        for (String num : (ArrayList<String>) PsamInfoStore.entries) {
            // Entry "0" is a parameter job queued by Mini_printer_parameter_set as 0x11, value,
            // 0x11.
            if (num.equals("0"))
            {
                DualByteQueue.popWordByte(cmd);
                if (cmd[0] == 0x11) {
                    DualByteQueue.popWordByte(szCmd);
                    // The byte after the opening 0x11 becomes the mode.
                    szMode[0] = szCmd[0];
                    DualByteQueue.popWordByte(szDensity);
                    // The pop into szDensity takes the closing 0x11 off the queue, and the density
                    // sent is then set to 0.
                    szDensity[0] = 0;
                    pData = data;
                    i = dataLen[0];
                    // Appends a 10-byte frame to the batch: AA 07 00 03 00, the mode, the density,
                    // 00 00, BB.
                    pData[i++] = (byte) (0xAA);
                    pData[i++] = 0x07;
                    pData[i++] = 0x00;
                    pData[i++] = 0x03;
                    pData[i++] = 0x00;
                    pData[i++] = szMode[0];
                    pData[i++] = szDensity[0];
                    pData[i++] = 0x00;
                    pData[i++] = 0x00;
                    pData[i++] = (byte) (0xBB);
                    dataLen[0] = i;
                } else {
                    // A missing marker means the queue and the job list disagree, so everything is
                    // discarded and 105 is returned.
                    Pro_PrintClrbuf();
                    ret = 105;
                    return ret;
                }

            } else if (num.equals("1")) {
                DualByteQueue.popWordByte(cmd);
                // Entry "1" is a text job queued by Mini_printer_font_print between two 0x12
                // markers.
                if (cmd[0] == 0x12)
                {
                    j = 0;
                    // Collects bytes until the closing 0x12 arrives; the text bytes themselves
                    // therefore cannot contain 0x12.
                    while (true) {
                        DualByteQueue.popWordByte(cmd);
                        if (cmd[0] == 0x12) {
                            text[j] = (byte) 0;

                            pData = data;
                            i = dataLen[0];

                            pData[i++] = (byte) (0xCC);
                            // textLen counts the text plus its terminating zero; for "AB", j is 2,
                            // textLen is 3 and the frame is CC 03 00 41 42 00 DD, seven bytes.
                            textLen = j + 1;

                            pData[i++] = (byte) (textLen >> 0);
                            pData[i++] = (byte) (textLen >> 8);

                            // Only the j text bytes are copied; the zero terminator is added by
                            // the separate write that follows.
                            System.arraycopy(text, 0, pData, i, textLen - 1);
                            i += textLen - 1;

                            pData[i++] = 0x00;
                            pData[i++] = (byte) (0xDD);
                            dataLen[0] = i;

                            // Once the batch reaches 1024 bytes it is sent and restarted, which
                            // keeps a batch well inside the 4096-byte buffer.
                            if (dataLen[0] >= 1024) {
                                ret = Pro_PrintString(data, dataLen[0]);
                                dataLen[0] = 0;
                                if (ret != 1) {
                                    Pro_PrintClrbuf();
                                    return ret;
                                }
                            }
                            break;
                        } else {
                            text[j] = cmd[0];
                        }

                        j++;
                    }

                } else {
                    Pro_PrintClrbuf();
                    ret = 105;
                    return ret;
                }
            } else if (num.equals("2")) {
                // Entry "2" is a bitmap job; pending text and parameters are sent first so the
                // printed order follows the queued order.
                if (dataLen[0] > 0) {
                    ret = Pro_PrintString(data, dataLen[0]);
                    dataLen[0] = 0;
                    if (ret != 1) {
                        Pro_PrintClrbuf();
                        return ret;
                    }
                }


                if (true) {
                    // Width and height are popped from the image queue as little-endian pairs, in
                    // the order Mini_printer_bmp_print pushed them.
                    DualByteQueue.popImageByte(cmd);
                    int width_L = (int) (cmd[0] & 0xff);
                    DualByteQueue.popImageByte(cmd);
                    int width_H = (int) (cmd[0] & 0xff);
                    width = (short) width_L;
                    width |= (short) (width_H << 8);
                    DualByteQueue.popImageByte(cmd);
                    int height_L = (int) (cmd[0] & 0xff);
                    DualByteQueue.popImageByte(cmd);
                    int height_H = (int) (cmd[0] & 0xff);
                    height = (short) height_L;
                    height |= (short) (height_H << 8);

                    LogUtil.d("GetIdInfoUtil", String.format("width=%d, height=%d...", width, height));

                    // These three bytes are the whiteg, heig and blackg values that
                    // Mini_printer_bmp_print pushed, used here as location, top space and bottom
                    // space.
                    DualByteQueue.popImageByte(szLocation);
                    DualByteQueue.popImageByte(szTopSpace);
                    DualByteQueue.popImageByte(szBottomSpace);

                    LogUtil.d("GetIdInfoUtil", String.format("szLocation=%d, szTopSpace=%d, szBottomSpace=%d...",
                            szLocation[0], szTopSpace[0], szBottomSpace[0]));

                    // At one bit per dot, a 384 × 200 image needs 384 * 200 / 8 = 9600 bytes.
                    int nLen = width * height / 8;
                    byte[] pbmp = new byte[nLen];
                    for (j = 0; j < nLen; j++) {
                        // A failed pop is only logged; the byte stored is whatever cmd held from
                        // the previous pop.
                        if (!DualByteQueue.popImageByte(cmd)) {
                            LogUtil.d("GetIdInfoUtil", String.format("get bitmap data fail..."));
                        }
                        pbmp[j] = cmd[0];
                    }

                    LogUtil.d("GetIdInfoUtil", String.format("get bitmap data ok..."));
                    // The bitmap goes out right away, since Pro_Printbitmap sends its own frames
                    // instead of joining the text batch.
                    ret = Pro_Printbitmap(width, height, szLocation[0],
                            szTopSpace[0], szBottomSpace[0], pbmp);
                    // Pro_Printbitmap reports success as 0, unlike Pro_PrintString, which reports
                    // 1.
                    if (ret != 0) {
                        Pro_PrintClrbuf();
                        return ret;
                    }
                }

            }
        }

        // ret is set to 1 here so that an empty job list, or one ending with a bitmap, still
        // reports success.
        ret = 1;
        if (dataLen[0] > 0) {
            ret = Pro_PrintString(data, dataLen[0]);
        }
        Pro_PrintClrbuf();

        if (ret == 1) LogUtil.d("GetIdInfoUtil", "print ok...");

        return ret;
    }

    /**
     * Throws away all queued print jobs without sending anything and always returns 1.
     */
    public int Mini_printer_stop() {
        int ret = 1;
        Pro_PrintClrbuf();
        return ret;
    }

    /**
     * Sends an empty 0x06/0x01 frame and returns the value PrinterStatus.readPrinterStatus reads
     * from the reply, or -1 when the exchange fails.
     */
    public int Mini_printer_status_get() {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte[] data = new byte[256];
        int[] lens = new int[1];
        lens[0] = 0;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x06, (byte) 0x01, data, lens[0], packet);
        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("GetIdInfoUtil", "send 0601(printer status) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("GetIdInfoUtil", "recv 0601(printer status) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("GetIdInfoUtil", "analyse 0601(printer status) packet failed!");
                } else {
                    // The status value is returned as PrinterStatus produces it, without mapping 0
                    // to 1 as the other printer calls do.
                    ret = PrinterStatus.readPrinterStatus(replyData);
                    LogUtil.e("GetIdInfoUtil", "0601(printer status) res=" + ret);
                }
            }
        }

        return ret;
    }

    /**
     * Sends a whole batch of parameter and text frames as one 0x06/0x0B frame. Returns 1 when
     * PrinterStatus.queryPrinterStatus reports 0, that status when it is nonzero, and -1 when the
     * exchange fails.
     */
    public int Pro_PrintString(byte[] szdata, int szsize) {
        int ret = -1;
        // The frame is 17 bytes longer than the batch it carries.
        byte[] packet = new byte[szsize + 17];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];

        byte[] data = new byte[1024];
        int[] lens = new int[1];

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x06, (byte) 0x0b, szdata, szsize, packet);
        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("GetIdInfoUtil", "send 060b(print extend) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("GetIdInfoUtil", "recv 060b(print extend) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                    LogUtil.e("GetIdInfoUtil", "analyse 060b(print extend) packet failed!");
                } else {
                    // The reply body is parsed into a separate 1024-byte buffer so the caller's
                    // batch is left unchanged.
                    ret = PrinterStatus.queryPrinterStatus(data);
                    if (ret != 0) {
                        LogUtil.e("GetIdInfoUtil", "060b(print extend) failed, res=" + ret);
                    } else {
                        ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Sends a bitmap in chunks of at most 3840 bytes, one 0x06/0x08 frame per chunk. Each chunk
     * carries the width, its row count, the location, top and bottom space, and the chunk's bytes.
     * Returns 0 when every chunk is accepted, the checked status when the printer refuses one, and
     * -1 when an exchange fails.
     */
    public int Pro_Printbitmap(int width, int height, byte location,
                               byte topSpace, byte bottomSpace, byte[] pbmp) {
        int ret = -1;
        byte[] packet = new byte[4096];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];

        byte[] data = new byte[1024];
        int[] lens = new int[1];

        // For 384 × 200 this is 9600 bytes; with 48 bytes per row, a chunk of 3840 bytes holds 80
        // rows.
        int nLen = width * height / 8;
        int nMax;
        int nStart = 0;
        int dataLen;
        byte top;
        byte bottom;
        byte[] pData;

        LogUtil.d("GetIdInfoUtil", String.format("image data total=%d...", nLen));

        while (true) {
            // Tracing 9600 bytes: the first two chunks send 80 rows each (3840 / 48), leaving 5760
            // and then 1920, and the last chunk sends 1920 / 48 = 40 rows.
            if (nLen > 3840) nMax = 3840 / (width / 8);
            else nMax = nLen / (width / 8);

            // Only the first chunk keeps the top space and only the last one the bottom space
            top = nStart > 0 ? 0 : topSpace;
            bottom = nLen > 3840 ? 0 : bottomSpace;

            // Every chunk except the last carries exactly 3840 bytes; the last carries whatever
            // remains.
            if (nLen > 3840)
                dataLen = 3840;
            else
                dataLen = nLen;


            pData = new byte[4096];
            lens[0] = 0;
            pData[lens[0]++] = (byte) (width >> 0);
            pData[lens[0]++] = (byte) (width >> 8);
            pData[lens[0]++] = (byte) (nMax >> 0);
            pData[lens[0]++] = (byte) (nMax >> 8);
            pData[lens[0]++] = location;
            pData[lens[0]++] = top;
            pData[lens[0]++] = bottom;
            if (dataLen > 0) {
                // For the first chunk the copy length is 3840 % (384 * 80) = 3840, and for the
                // last one 1920 % (384 * 40) = 1920, so in this example each chunk copies its full
                // byte count from nStart.
                System.arraycopy(pbmp, nStart, pData, lens[0], dataLen % (width * nMax));
                lens[0] += dataLen % (width * nMax);
            }


            packetLen[0] = FrameCodec.encodeFrame((byte) 0x06, (byte) 0x08, pData, lens[0], packet);
            if (!send(packet, 0, packetLen[0])) {
                LogUtil.e("GetIdInfoUtil", "send 0608(print bitmap) packet failed!");
                ret = -1;
                break;
            } else {
                replyLength[0] = recv(reply, 15000);

                if (replyLength[0] == 0) {
                    LogUtil.e("GetIdInfoUtil", "recv 0608(print bitmap) reply failed!");
                    ret = -1;
                    break;
                } else {
                    if (FrameParser.parse(reply, replyLength[0], data, lens) != 0) {
                        LogUtil.e("GetIdInfoUtil", "analyse 0608(print bitmap) packet failed!");
                        ret = -1;
                        break;
                    } else {
                        ret = PrinterStatus.checkPrinterStatus(data);
                        if (ret != 0) {
                            LogUtil.e("GetIdInfoUtil", "0608(print bitmap) failed, res=" + ret);
                            break;
                        }
                    }
                }
            }

            // After a full chunk, nStart moves on by 3840 bytes and the loop sends the next one;
            // otherwise the loop ends with 0.
            if (nLen > 3840) {
                nLen -= 3840;
                LogUtil.d("GetIdInfoUtil", String.format("image data remain=%d...", nLen));
                nStart += 3840;
                ret = 0;
            } else {
                ret = 0;
                break;
            }
        }

        return ret;
    }

    /**
     * Reads the print head temperature with an empty 0x06/0x09 frame. A reply status of 1 reports
     * a temperature of 0, and any other status takes the temperature from reply byte 1. Returns 1
     * when the status is 0, the raw status otherwise, and 111 when the reply body is empty.
     */
    public int Mini_printer_TempDet(int[] temp) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;
        packetLen[0] = FrameCodec.encodeFrame((byte) 0x06, (byte) 0x09, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("GetIdInfoUtil", "send 0609(print tempdet) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("GetIdInfoUtil", "recv 0609(print tempdet) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("GetIdInfoUtil", "analyse 0609(print tempdet) packet failed!");
                } else {
                    // 111 is kept only when the reply body is empty, since no status byte was
                    // read.
                    ret = 111;
                    if (replyDataLen[0] > 0) {
                        // Status 1 forces the reported temperature to 0 instead of reading byte 1.
                        if (replyData[0] == 1) temp[0] = 0;
                        else temp[0] = replyData[1];
                        ret = replyData[0];
                    }
                    if (ret != 0) {
                        LogUtil.e("GetIdInfoUtil", "0609(print tempdet) res=" + ret);
                    } else {
                        ret = 1;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Queues a bitmap job: a seven-byte header (width and height little-endian, then whiteg, heig
     * and blackg) followed by width * height / 8 bitmap bytes, and records entry "2". Returns -1
     * without queuing anything when the image queue lacks room.
     */
    public int Mini_printer_bmp_print(short width, short height, byte[] bmpdata,
                                      byte whiteg, byte heig, byte blackg) {
        int ret = 0;

        int i;

        int nLen = width * height / 8;

        // Space is checked before any byte is pushed, so a refused image leaves the queue
        // unchanged; a 384 × 200 image needs more than 9600 + 7 = 9607 free bytes.
        if (DualByteQueue.imageFreeSpace() > nLen + 7) {
            LogUtil.d("GetIdInfoUtil", "put image data...");
            DualByteQueue.pushImageByte((byte) (width >> 0));
            DualByteQueue.pushImageByte((byte) (width >> 8));
            DualByteQueue.pushImageByte((byte) (height >> 0));
            DualByteQueue.pushImageByte((byte) (height >> 8));
            DualByteQueue.pushImageByte(whiteg);
            DualByteQueue.pushImageByte(heig);
            DualByteQueue.pushImageByte(blackg);
            for (i = 0; i < nLen; i++) DualByteQueue.pushImageByte(bmpdata[i]);

            // The entry is added only after all the bytes are in the queue, which keeps the job
            // list and the queue in step.
            PsamInfoStore.entries.add("2");
            LogUtil.d("GetIdInfoUtil", "put image data ok!");
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * Sends an LED state byte in a 0x02/0x03 frame. Unlike the other request methods, it returns 0
     * on success and -1 on any failure.
     */
    public int Mini_printer_MoneyLed(byte ledState) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];

        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;

        data[lens[0]++] = ledState;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x02, (byte) 0x03, data, lens[0], packet);
        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0203(get_DeviceVersion) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0203(get_DeviceVersion) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0203(get_DeviceVersion) packet failed!");
                } else {
                    if (replyData[0] != 0x00) {
                        LogUtil.e("", "0203(get_DeviceVersion) failed!");
                    } else {
                        // Success here is 0, so callers cannot test this result the same way as
                        // the other calls, which report 1.
                        ret = 0;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Sets print density with a one-byte 0x06/0x05 frame and returns 1 when
     * PrinterStatus.parseStatusPacket reports 0, or that status otherwise.
     */
    public int Mini_printer_density_set(byte nDensity) {
        int ret = -1;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];

        byte[] data = new byte[256];
        int[] lens = new int[1];

        lens[0] = 0;

        data[lens[0]++] = nDensity;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x06, (byte) 0x05, data, lens[0], packet);
        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("GetIdInfoUtil", "send 0605(print density) packet failed!");
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("GetIdInfoUtil", "recv 0605(print density) reply failed!");
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("GetIdInfoUtil", "analyse 0605(print density) packet failed!");
                } else {
                    // The status value comes from PrinterStatus; -1 remains only for transport or
                    // frame failures.
                    ret = PrinterStatus.parseStatusPacket(replyData);
                    if (ret != 0) {
                        LogUtil.e("GetIdInfoUtil", "0605(print density) res=" + ret);
                    } else {
                        ret = 1;
                    }
                }
            }
        }

        return ret;

    }

    /**
     * Queues a text job between two 0x12 (18) markers for Pro_PrintStart to frame later. Size 0
     * queues the single byte 13 in place of the string, size 1 queues the string's bytes, and no
     * other size pushes anything; the "1" entry is recorded for every size.
     */
    public int Mini_printer_font_print(byte size, byte[] string) {
        int ret = 1;

        if (size == 0x00) {
            // Pushes 18, 13, 18, which Pro_PrintStart reads as a one-byte text, producing the
            // frame CC 02 00 0D 00 DD.
            DualByteQueue.pushWordByte((byte) 18);
            DualByteQueue.pushWordByte((byte) 13);
            DualByteQueue.pushWordByte((byte) 18);


        } else if (size == 0x01) {
            // The string must not contain byte 18, since Pro_PrintStart would take it as the
            // closing marker.
            int len = string.length;
            DualByteQueue.pushWordByte((byte) 18);
            for (int j = 0; j < len; j++) {
                boolean b = DualByteQueue.pushWordByte(string[j]);
                // On a full queue the method returns -1 at once; bytes already pushed stay in the
                // queue with no entry recorded until the queues are cleared.
                if (!b) {
                    LogUtil.e("GetIdInfoUtil", "printer buffer overflow...");
                    return -1;
                }
            }
            DualByteQueue.pushWordByte((byte) 18);
        }


        // The entry is added after the bytes, so Pro_PrintStart finds them ready when it reaches
        // this job.
        PsamInfoStore.entries.add("1");

        return ret;
    }

    /**
     * Queues a parameter job of 17 (0x11), parameter[3], 17 and records entry "0"; parameter must
     * have at least four elements. Always returns 0, and push results are not checked.
     */
    public int Mini_printer_parameter_set(byte[] parameter) {
        DualByteQueue.pushWordByte((byte) 17);
        // Only element 3 is used, and Pro_PrintStart sends it as the mode byte.
        DualByteQueue.pushWordByte(parameter[3]);
        DualByteQueue.pushWordByte((byte) 17);
        PsamInfoStore.entries.add("0");

        return 0;
    }

    /**
     * Returns 1 without sending a frame or filling retLen and ret, so those arrays keep what the
     * caller put in them.
     */
    public int Mini_psam_pwrup_mid(byte psamId, byte pwrupFlag, byte[] retLen, int[] ret) {

        return 1;

    }

    /**
     * Returns 1 without contacting the device.
     */
    public int Mini_psam_pwrdown_mid(byte psamId) {
        return 1;

    }

    /**
     * Fills psamInfo_out with PSAM communication parameters, reading them from the device with a
     * 0x03/0x05 frame only when the cached power-up answer has changed or nothing is loaded yet.
     * Otherwise the cached copy in PsamInfoStore is used. Returns 1 on success, -1 on a failed
     * exchange or a nonzero reply status, and the power-up result if that was not 1.
     */
    public int Mini_psam_information_get_mid(Psam_information_cls psamInfo_out, byte psamId, byte[] flag , byte[] password ) {
        int result;
        int[] iRetrunLen = new int[ 1];
        byte[] temp = new byte[64];
        // The power-up answer goes into temp and its length into iRetrunLen; it is compared with
        // the cached answer to detect a different card.
        result = Mini_psam_pwrup_mid(psamId, (byte) 2, temp, iRetrunLen);
        Mini_psam_pwrdown_mid(psamId);

        if (result != 1) {
            return result;
        }
        // The first call stores the answer; after that, a different length or any differing byte
        // stores the new answer through reset, which also clears the loaded flag.
        if (PsamInfoStore.buffer == null) {
            LogUtil.e("", "\u7b2c\u4e00\u6b21\u83b7\u53d6PSAM\u5361\u901a\u4fe1\u53c2\u6570!");
            reset(temp, iRetrunLen[0]);
        } else {
            // Byte comparison stops at the first difference, since one changed byte is enough to
            // force a reload.
            if (PsamInfoStore.buffer.length == iRetrunLen[0]) {
                for (int i = 0; i < iRetrunLen[0]; i++) {
                    if (PsamInfoStore.buffer[i] != temp[i]) {
                        LogUtil.e("", "PSAM\u5361\u88ab\u66f4\u6362!");
                        reset(temp, iRetrunLen[0]);
                        break;
                    }
                }
            } else {
                LogUtil.e("", "PSAM\u5361\u88ab\u66f4\u6362!");
                reset(temp, iRetrunLen[0]);
            }
        }
        // The device is queried only when reset has cleared the flag or nothing has ever loaded
        // successfully.
        if (PsamInfoStore.loaded == false) {
            byte[] packet = new byte[1024];
            int[] packetLen = new int[1];
            byte[] reply = new byte[1024];
            int[] replyLength = new int[1];
            byte[] replyData = new byte[1024];
            int[] replyDataLen = new int[1];
            byte[] data = new byte[256];
            int[] lens = new int[1];

            lens[0] = 0;

            // The body is the slot, the fixed pair 0x10 0, then every byte of flag and every byte
            // of password, and together they must fit the 256-byte buffer.
            data[lens[0]++] = psamId;

            data[lens[0]++] = 0x10;
            data[lens[0]++] = 0;

            System.arraycopy(flag, 0, data, lens[0], flag.length);
            lens[0] += flag.length;

            System.arraycopy(password, 0, data, lens[0], password.length);
            lens[0] += password.length;

            // The frame length comes back from encodeFrame, as in every other request here.
            packetLen[0] = FrameCodec.encodeFrame((byte) 0x03, (byte) 0x05, data, lens[0], packet);
            if (!send(packet, 0, packetLen[0])) {
                LogUtil.e("", "send 0305(Mini_psam_id_get_mid) packet failed!");
                return -1;
            } else {
                replyLength[0] = recv(reply, 15000);

                if (replyLength[0] == 0) {
                    LogUtil.e("", "recv 0305(Mini_psam_id_get_mid) reply failed!");
                    return -1;
                } else {
                    if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                        LogUtil.e("", "analyse 0305(Mini_psam_information_get_mid) packet failed!");
                        return -1;
                    } else {
                        result = -1;

                        do {
                            // A nonzero status is kept for the hex log line, and the method then
                            // returns -1.
                            if (replyData[0] != 0x00) {
                                result = replyData[0];
                                break;
                            } else {
                                // Fixed reply layout: type at 3, two 21-byte phone fields at 4 and
                                // 25, apn, user and password as 31-byte fields at 46, 77 and 108,
                                // two 21-byte SMSC fields at 139 and 160, four address/port groups
                                // of eight bytes from 181 to 212, and a 21-byte binding number at
                                // 213.
                                psamInfo_out.type = replyData[3];
                                System.arraycopy(replyData, 4, psamInfo_out.FSK_tel, 0, 21);
                                System.arraycopy(replyData, 25, psamInfo_out.FSK_tel_bak, 0, 21);

                                System.arraycopy(replyData, 46, psamInfo_out.apn, 0, 31);
                                System.arraycopy(replyData, 77, psamInfo_out.user, 0, 31);
                                System.arraycopy(replyData, 108, psamInfo_out.password, 0, 31);

                                System.arraycopy(replyData, 139, psamInfo_out.SMSC, 0, 21);
                                System.arraycopy(replyData, 160, psamInfo_out.SMSC_bak, 0, 21);

                                System.arraycopy(replyData, 181, psamInfo_out.master_ip, 0, 4);
                                // Each port is two reply bytes turned into a short with
                                // LittleEndian.readShort; the send port comes before the receive
                                // port in every group.
                                psamInfo_out.master_sendport = (short) LittleEndian.readShort(new byte[]{replyData[185], replyData[186]});
                                psamInfo_out.master_recvport = (short) LittleEndian.readShort(new byte[]{replyData[187], replyData[188]});

                                System.arraycopy(replyData, 189, psamInfo_out.master_ip_bak, 0, 4);
                                psamInfo_out.master_sendport_bak = (short) LittleEndian.readShort(new byte[]{replyData[193], replyData[194]});
                                psamInfo_out.master_recvport_bak = (short) LittleEndian.readShort(new byte[]{replyData[195], replyData[196]});

                                System.arraycopy(replyData, 197, psamInfo_out.upgrade_ip, 0, 4);
                                psamInfo_out.upgrade_sendport = (short) LittleEndian.readShort(new byte[]{replyData[201], replyData[202]});
                                psamInfo_out.upgrade_recvport = (short) LittleEndian.readShort(new byte[]{replyData[203], replyData[204]});

                                System.arraycopy(replyData, 205, psamInfo_out.upgrade_ipbak, 0, 4);
                                psamInfo_out.upgrade_sendport_bak = (short) LittleEndian.readShort(new byte[]{replyData[209], replyData[210]});
                                psamInfo_out.upgrade_recvport_bak = (short) LittleEndian.readShort(new byte[]{replyData[211], replyData[212]});

                                System.arraycopy(replyData, 213, psamInfo_out.binding_no, 0, 21);

                            }

                            result = 0;
                        } while (false);

                        if (result != 0) {
                            LogUtil.e("", String.format("0305(Mini_psam_information_get_mid) failed, res=0x%02x", result));
                            return -1;
                        } else {
                            // The fresh result is passed as the first argument and the shared
                            // PsamInfoStore.psamInfo as the second, and only then is loaded set,
                            // so a failed read never marks the cache as filled.
                            PsamInfoStore.copyPsamInfo(psamInfo_out, PsamInfoStore.psamInfo);
                            PsamInfoStore.loaded = true;
                        }
                    }
                }
            }
        } else {
            // On a cache hit the arguments are swapped, so psamInfo_out receives the stored values
            // without any device exchange.
            PsamInfoStore.copyPsamInfo(PsamInfoStore.psamInfo, psamInfo_out);
        }

        return 1;
    }

    /**
     * Has the PSAM encrypt text with a 0x03/0x06 frame: key-mode flag, a two-byte length, the key
     * bytes, the single-or-double flag, a two-byte text length and the text. Returns 1 on success,
     * after copying the encrypted bytes into encrytext, and -1 otherwise.
     */
    public int Mini_psam_des_encrypt_mid(byte[] text, byte textLen, byte keyModeFlag, byte[] keyvalue, byte delsingleFlag, byte[] encrytext) {
        int ret = -1;

        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];
        byte[] data = new byte[256];
        int[] lens = new int[1];
        lens[0] = 0;
        int len = 0;

        data[lens[0]++] = keyModeFlag;
        // The declared length is 8 + 1 + 2 + textLen, so 16 bytes of text give 27, sent as 0x1B
        // 0x00.
        len = 8 + 1 + 2 + textLen;
        data[lens[0]++] = (byte) (len >> 0);
        data[lens[0]++] = (byte) (len >> 8);

        // Every byte of keyvalue is copied, and the buffer holds 256 bytes in total, so key and
        // text together must leave room for the seven header bytes.
        System.arraycopy(keyvalue, 0, data, lens[0], keyvalue.length);
        lens[0] = lens[0] + keyvalue.length;

        data[lens[0]++] = delsingleFlag;

        data[lens[0]++] = (byte) (textLen >> 0);
        data[lens[0]++] = (byte) (textLen >> 8);

        System.arraycopy(text, 0, data, lens[0], textLen);
        lens[0] = lens[0] + textLen;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x03, (byte) 0x06, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0306(Mini_psam_id_get_mid) packet failed!");
            return -1;
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0306(Mini_psam_id_get_mid) reply failed!");
                return -1;
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0306(Mini_psam_des_encrypt_mid) packet failed!");
                    return -1;
                } else {
                    ret = -1;

                    do {
                        if (replyData[0] != 0x00) {
                            ret = replyData[0];
                            break;
                        }

                        // The reply gives a two-byte little-endian length after the status; zero
                        // means success with nothing copied.
                        int tempLen = (short) LittleEndian.readShort(new byte[]{replyData[1], replyData[2]});
                        if (tempLen != 0) {
                            if (!fits(replyData, 3, encrytext, tempLen)) {
                                ret = -1;
                                break;
                            }
                            // The encrypted bytes start at reply offset 3 and must fit within
                            // encrytext.
                            System.arraycopy(replyData, 3, encrytext, 0, tempLen);
                        }

                        ret = 0;
                    } while (false);

                    if (ret != 0) {
                        LogUtil.e("", String.format("0306(Mini_psam_des_encrypt_mid) failed, res=0x%02x", ret));
                        return -1;
                    } else {
                        ret = 1;
                    }
                }
            }
        }


        return 1;

    }

    /**
     * Changes the PSAM power-on password with a 0x03/0x08 frame: key flag, two-byte length, the
     * expiry-flag bytes, then the old and new passwords, each behind a one-byte length. Returns 1
     * on success, -1 for transport failures or status 1, and any other nonzero status as it is.
     */
    public int Mini_psam_poweron_password_modify_mid(byte[] oldPassword , byte oldPasswordlen, byte[] newPassword , byte changerPassowrdLen, byte[] retrytimes , byte passwordkeyFlag , byte[] passwordexpFlag ) {
        int result;
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];

        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];

        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];

        byte[] data = new byte[256];
        int[] lens = new int[1];
        lens[0] = 0;
        int len = 0;

        data[lens[0]++] = passwordkeyFlag;
        // The declared length is oldPasswordlen + 9 + 1 + changerPassowrdLen, so two 6-byte
        // passwords give 22, sent as 0x16 0x00.
        len = oldPasswordlen + 9 + 1 + changerPassowrdLen;
        data[lens[0]++] = (byte) (len >> 0);
        data[lens[0]++] = (byte) (len >> 8);

        // All of passwordexpFlag is copied, so its length shapes the body regardless of the
        // declared length.
        System.arraycopy(passwordexpFlag, 0, data, lens[0], passwordexpFlag.length);
        lens[0] = lens[0] + passwordexpFlag.length;

        data[lens[0]++] = oldPasswordlen;
        System.arraycopy(oldPassword, 0, data, lens[0], oldPasswordlen);
        lens[0] = lens[0] + oldPasswordlen;

        data[lens[0]++] = changerPassowrdLen;
        System.arraycopy(newPassword, 0, data, lens[0], changerPassowrdLen);
        lens[0] = lens[0] + changerPassowrdLen;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x03, (byte) 0x08, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0308(Mini_psam_id_get_mid) packet failed!");
            return -1;
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0308(Mini_psam_id_get_mid) reply failed!");
                return -1;
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0308(Mini_psam_poweron_password_modify_mid) packet failed!");
                    return -1;
                } else {
                    // The status byte is sign-extended, so a status of 0x80 or more comes back as
                    // a negative number.
                    result = replyData[0];

                    if (result != 0x00) {
                        // The reply carries the remaining retry count when a body is present
                        if (LittleEndian.readShort(new byte[]{replyData[1], replyData[2]}) != 0) {
                            // Byte 3 of the reply holds the remaining attempt count and is written
                            // only when the reply's body length is nonzero.
                            retrytimes[0] = replyData[3];
                        }
                        // Status 1 is turned into -1; other nonzero statuses are returned to the
                        // caller unchanged.
                        if (result == 0x01) result = -1;
                    }

                    if (result != 0) {
                        LogUtil.e("", String.format("0308(Mini_psam_poweron_password_modify_mid) failed, res=0x%02x", result));
                        return result;
                    }
                }
            }
        }

        return 1;

    }

    /**
     * Verifies the PSAM power-on password with a 0x03/0x09 frame. On success it copies service and
     * user details from the reply into the shared PsamInfoStore.psamInfo; on a wrong password it
     * reports the remaining attempts in retrytimes. Returns 1, -1, or the raw nonzero status.
     */
    public int Mini_psam_poweron_password_vef_mid(byte[] password, byte passwordLen, byte[] retrytimes , byte passwordkeyFlag , byte[] passwordexpFlag ) {
        byte[] packet = new byte[1024];
        int[] packetLen = new int[1];

        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];

        byte[] replyData = new byte[1024];
        int[] replyDataLen = new int[1];

        byte[] data = new byte[256];
        int[] lens = new int[1];
        lens[0] = 0;
        int len = 0;
        int result = -1;

        data[lens[0]++] = passwordkeyFlag;
        // The declared length is 3 + passwordLen + 6, so a 6-byte password gives 15, sent as 0x0F
        // 0x00.
        len = 3 + passwordLen + 6;
        data[lens[0]++] = (byte) (len >> 0);
        data[lens[0]++] = (byte) (len >> 8);

        System.arraycopy(passwordexpFlag, 0, data, lens[0], passwordexpFlag.length);
        lens[0] = lens[0] + passwordexpFlag.length;

        data[lens[0]++] = passwordLen;
        System.arraycopy(password, 0, data, lens[0], passwordLen);
        lens[0] = lens[0] + passwordLen;

        packetLen[0] = FrameCodec.encodeFrame((byte) 0x03, (byte) 0x09, data, lens[0], packet);

        if (!send(packet, 0, packetLen[0])) {
            LogUtil.e("", "send 0309(Mini_psam_id_get_mid) packet failed!");
            return -1;
        } else {
            replyLength[0] = recv(reply, 15000);

            if (replyLength[0] == 0) {
                LogUtil.e("", "recv 0309(Mini_psam_id_get_mid) reply failed!");
                return -1;
            } else {
                if (FrameParser.parse(reply, replyLength[0], replyData, replyDataLen) != 0) {
                    LogUtil.e("", "analyse 0309(Mini_psam_poweron_password_vef_mid) packet failed!");
                    return -1;
                } else {
                    // The shared cached object is filled directly, so every caller holding
                    // PsamInfoStore.psamInfo sees the new fields at once.
                    Psam_information_cls psamInfo = PsamInfoStore.psamInfo;
                    result = replyData[0];
                    if (result != 0x00) {
                        if (LittleEndian.readShort(new byte[]{replyData[1], replyData[2]}) != 0) {
                            retrytimes[0] = replyData[3];
                            Log.e("", "\u5bc6\u7801\u9519\u8bef, \u5269\u4f59\u53ef\u8bd5\u6b21\u6570\u4e3a" + (int) retrytimes[0]);
                        }
                        if (result == 0x01) result = -1;
                    } else {
                        // Fixed layout: a 16-byte service id at 3, a 256-byte service address at
                        // 19, a 31-byte agent name at 275, a 51-byte service name at 306, 21-byte
                        // phone fields at 357 and 378, and a 256-byte user address at 399, ending
                        // at byte 655 of the 1024-byte reply buffer.
                        System.arraycopy(replyData, 3, psamInfo.service_id, 0, 16);
                        System.arraycopy(replyData, 19, psamInfo.service_addr, 0, 256);
                        System.arraycopy(replyData, 275, psamInfo.agent_name, 0, 31);
                        System.arraycopy(replyData, 306, psamInfo.service_name, 0, 51);
                        System.arraycopy(replyData, 357, psamInfo.service_tel, 0, 21);
                        System.arraycopy(replyData, 378, psamInfo.user_tel, 0, 21);
                        System.arraycopy(replyData, 399, psamInfo.user_addr, 0, 256);
                        result = 0;
                    }

                    if (result != 0) {
                        LogUtil.e("", String.format("0309(Mini_psam_poweron_password_vef_mid) failed, res=0x%02x", result));
                        return result;
                    }
                }
            }
        }
        return 1;
    }


    /**
     * Returns 1 without contacting the device.
     */
    public int Mini_psam_slotidx_get_mid() {

        return 1;
    }
}
