/*
 * Singleton Bluetooth client for an ID-card reader: it opens an RFCOMM socket to a bonded device
 * and runs a BtReaderThread on it. Each request presets a result field, sends a framed command
 * through doInBackground to the reader thread, and waits with launchLatch. The reader thread
 * parses the replies, fills those fields through handleDataWithCA or signalValue, and calls
 * cancelLatch. The static state, 0 for disconnected and 2 for connected, is shared with the reader
 * thread, which drops it to 0 when the socket fails. A connection made by connectBt or connectedBt
 * must exist before any request, since every send goes through readThread.
 */
package com.syrirex.sdk.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syrirex.sdk.HealthCardItem;
import com.syrirex.sdk.IDCardItem;
import com.syrirex.sdk.IDCardReadClient;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.UUID;

public class BtReadClient extends IDCardReadClient implements  IBtConnectListener
{
    //连接状态: 0 未连接, 2 已连接
    static int state;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static BtReadClient instance;
    //蓝牙相关
    BluetoothDevice device;
    //通讯线程
    BtReaderThread readThread;
    private BluetoothSocket socket;
    //连接监听器
    OnBluetoothListener listener ;
    //标记是否应该重试
    boolean pendingRetry;
    /**
     * samNo, summaryData, closeResult, sleepResult and healthCard are result slots. A request
     * presets one, and handleDataWithCA overwrites it on the reader thread.
     */
    private byte[] samNo;
    private byte[] summaryData;
    private int closeResult;
    private int sleepResult;
    private HealthCardItem healthCard;
    /**
     * Written by the reader thread from a signal reply; checkSignalIntensity presets it to 100, so
     * 100 is returned when no reply replaces it.
     */
    int signalValue;
    /**
     * Holds the elapsed milliseconds of each signal request's send step, and is emptied at the
     * start of every checkSignalIntensity call.
     */
    private StringBuilder timingLog;
    private long lastTimestamp;
    /**
     * Set only by connectBt(BluetoothDevice), from the device name; readCert picks its read path
     * from it.
     */
    private DeviceType.Device deviceType;

    private BtReadClient() {
        state = 0;
    }

    /**
     * Creates the single instance on the first call, and its constructor resets the shared state
     * to 0.
     */
    public static BtReadClient getInstance() {
        if (instance == null) {
            instance = new BtReadClient();
        }

        return instance;
    }

    /**
     * Returns 0 when requests may be sent, the unconnected code when state is not 2, or the broken
     * code when state is 2 but no socket is held.
     */
    @Override
    protected int checkConAvailable() {
        int iResult = 0;
        if (state != 2) {
            iResult = CardCode.KT8000_BTH_Unconnceted;
        } else if (socket == null) {
            iResult = CardCode.KT8000_BTH_Broken;
        }

        return iResult;
    }

    /**
     * Returns -1 without a connection; otherwise it sends the fixed command and returns 0 at once,
     * without waiting for or reading a reply.
     */
    public int checkLCDStatus(){
        int iResult = -1;
        if(socket == null || state != 2){
            return iResult;
        }
        iResult = 0;
        byte[] cmd = {-91 ,-91 , 0, 95 ,0,1 ,1 ,45};
        doInBackground(cmd);
        return iResult;
    }
    /**
     * Returns 102 while readFlag is set and 101 without a connection. Otherwise it times the send
     * into timingLog, waits with launchLatch and returns signalValue, which the reader thread sets
     * from the reply body.
     */
    public int checkSignalIntensity()
    {
        int iResult;
        if(readFlag)
        {
            return 102;
        }
        if(timingLog==null)
        {
            timingLog = new StringBuilder();
        }else{
            timingLog.setLength(0);
        }
        signalValue = 100 ;
      byte[]  cmd = { -91,-91,127,16, 0,14,50 ,48,49,53,49 ,48,50 ,55,48,57,52,56,48,48,102};
       if (socket == null || state != 2)
       {
            return 101;

        }else {
           lastTimestamp = System.currentTimeMillis();
           doInBackground(cmd);
           long nowtime = System.currentTimeMillis();
           timingLog.append((nowtime-lastTimestamp)+"毫秒,");
           lastTimestamp = nowtime ;
           launchLatch();
           iResult = signalValue;
       }
       return iResult  ;
    }

    /**
     * Builds a three-byte command from cmd_close_ble with 0x02 as its last byte, wraps it with
     * getCommandA and waits with launchLatch(5). It returns the reply's status byte, or -1 if no
     * reply set one. Without a connection nothing is sent, and the value left from the previous
     * call is returned.
     */
    public int closeDevice() {
        int iResult = this.checkConAvailable();
        if (iResult == 0) {
            byte[] newCmd=new byte[3];
            System.arraycopy(this.cmd_close_ble, 0, newCmd, 0, cmd_close_ble.length);
            newCmd[newCmd.length -1]= 0x02;
            this.closeResult = -1;
            this.doInBackground(this.getCommandA(newCmd));
            this.launchLatch(5);
        }

        return this.closeResult;
    }

    /**
     * Synchronous connect. It returns true when a socket is connected and a reader thread is
     * started, or when the client is already connected. It returns false for a null device, an
     * unbonded device or a failed connect. socket.connect blocks, so a call from the main thread
     * stalls it.
     */
    public boolean connectBt(BluetoothDevice device) {
        boolean connected = false;
        if (device == null) {
            LogUtils.w("BluetoothDevice is null");
            return connected;
        }
        // deviceType is updated even when the connect attempt fails later.
        deviceType = DeviceType.getDeviceType(device.getName());
        // Bonding is started through reflection, but createBond is
        // asynchronous, so the check below usually still fails on the first call and this method
        // returns false.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                LogUtils.i("设备未绑定", 100);
                Method createBond = BluetoothDevice.class.getMethod("createBond", new Class[0]);
                createBond.invoke(device, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("createBond " + e.getMessage());
                return connected;
            }
        }

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            //已连接其他设备时先断开
            if (state == 2 && this.device !=null  && !this.device.getAddress().equals(device.getAddress())) {
                disconnectBt();
            }
            // Only a disconnected client opens a socket; when it is already connected to the same
            // address, it only reports success.
            if (state == 0){
                this.device = device;
                // Get a BluetoothSocket to connect with the given BluetoothDevice
                int osVersion = Integer.valueOf(Build.VERSION.SDK);
                try {
                    if (osVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        LogUtils.i("osVersion<=10  " +   osVersion );
                        this.socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                    } else {
                        LogUtils.i("osVersion>10 " +   osVersion );
                        this.socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                    }
                    this.socket.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("exception " + e.getMessage(), 100);
                    // Clearing socket leaves state at 0, so checkConAvailable keeps rejecting
                    // requests.
                    this.socket = null;
                    LogUtils.e("bt socket 连接失败!", 100);
                    return connected;
                }

                // state becomes 2 before the reader thread starts, so a socket failure that the
                // new thread sees is reported as a lost connection.
                state = 2;
                //启动读取线程
                if (this.readThread != null) {
                    this.readThread.closeSocket();
                    this.readThread = null;
                }

                this.readThread = new BtReaderThread(this, this.socket);
                this.readThread.start();
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //通知连接状态
                if (this.listener != null) {
                    this.listener.connectResult(true);
                }
                connected = true;
            }else{
                LogUtils.i("蓝牙已连接，不需要再次操作");
                connected = true;

            }
        }

        return connected;
    }

    /**
     * Resolves the address through the default adapter and delegates. It returns false for an
     * empty address or a missing or disabled adapter. getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public boolean connectBt(String mac) {
        boolean connected = false;
        if (TextUtils.isEmpty(mac)) {
            LogUtils.w("mac is null");
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                connected = this.connectBt(adapter.getRemoteDevice(mac));
            } else {
                LogUtils.i("adapter ＝ null ");
            }
        }

        return connected;
    }

    /**
     * Called by BtConnectTask on the main thread. A null socket sets state to 0 and reports
     * failure. Otherwise the socket is adopted as in connectBt, but device and deviceType are not
     * set, so readCert keeps the type from an earlier connectBt call.
     */
    public void connectedBt(BluetoothSocket socket)
    {
        if(socket==null)
        {
            state = 0 ;
            if(this.listener!=null)
            {
                this.listener.connectResult(false);
            }
            return;
        }

        state = 2 ;
        this.socket = socket;
        //启动读取线程
        if (this.readThread != null) {
            this.readThread.closeSocket();
            this.readThread = null;
        }

        this.readThread = new BtReaderThread(this, this.socket);
        this.readThread.start();
        //通知连接状态
        if(this.listener!=null)
        {
            this.listener.connectResult(true);
        }

    }

    /**
     * Acts only when connected with a reader thread, and then returns true. The listener is told
     * before the socket closes. closeSocket clears the thread's socket, so the thread's
     * IOException branch does not send a second failure report.
     */
    public boolean disconnectBt()
    {
        boolean isOk = false;
        if (state == 2  && this.readThread!=null) {
            state = 0;
            if(listener!=null)
            {
                listener.connectResult(false);
            }
            this.readThread.closeSocket();
            this.readThread = null;
            device = null;
            isOk = true;
        }
        return isOk;
    }

    @Override
    protected  synchronized  void doInBackground(byte[] cmd)
    {
      readThread.send(cmd);
    }

    public int getBtState()
    {
        return  state ;
    }

    /**
     * The timeout preset is returned when no reply arrives before launchLatch(5) returns. Without
     * a connection nothing is sent, and the previous healthCard, possibly null, is returned.
     */
    public HealthCardItem getHealthCardNo() {
        int iResult = this.checkConAvailable();
        if (iResult == 0) {
            this.healthCard = new HealthCardItem(CardCode.KT8000_Timeout);
            this.doInBackground(this.getCommandA(cmd_read_health_no));

            this.launchLatch(5);
        }

        return this.healthCard;
    }

    /**
     * Returns the SAM payload, a one-byte array holding a non-success status, null when no reply
     * came, or the previous value when not connected.
     */
    public byte[] getSAMNo() {
        int iResult = this.checkConAvailable();
        if (iResult == 0) {
            this.samNo = null;
            this.doInBackground(this.getCommandA(cmd_read_samno));

            this.launchLatch(5);
        }

        return this.samNo;
    }

    /**
     * Same pattern as getSAMNo: payload, one-byte status, null on no reply, or the previous value
     * without a connection.
     */
    public byte[] getSummary() {
        int iResult = this.checkConAvailable();
        if (iResult == 0) {
            this.summaryData = null;
            this.doInBackground(this.getCommandA(cmd_read_summary));
            this.launchLatch(5);
        }
        return this.summaryData;
    }

    /**
     * Parses a reply body whose first two bytes echo the command and whose third byte is a status.
     * Status 0x90 with at least four bytes stores bytes 3 through iDataLen-2 and drops the final
     * byte; for example, iDataLen 10 gives six bytes at indices 3 to 8. Any other status is stored
     * alone, and close and sleep store the status as a signed int.
     */
    protected void handleDataWithCA(byte[] data, int iDataLen) {
        super.handleDataWithCA(data, iDataLen);
        // Bodies shorter than three bytes, or a length beyond the array, are ignored, so the
        // status read at index 2 stays in range.
        if (data == null || iDataLen < 3 || iDataLen > data.length) {
            return;
        }
        byte[] cmdHead = Arrays.copyOf(data, 2);
        if (Arrays.equals(cmd_read_samno, cmdHead)) {
            if (data[2] == (byte) 0x90 && iDataLen >= 4) {
                this.samNo = new byte[iDataLen - 4];
                System.arraycopy(data, 3, this.samNo, 0, this.samNo.length);
                return;
            }

            this.samNo = new byte[]{data[2]};
        } else if (Arrays.equals(cmd_read_summary, cmdHead)) {
            if (data[2] == (byte) 0x90 && iDataLen >= 4) {
                this.summaryData = new byte[iDataLen - 4];
                System.arraycopy(data, 3, this.summaryData, 0, this.summaryData.length);
                return;
            }

            this.summaryData = new byte[]{data[2]};
        } else if (Arrays.equals(cmd_close_ble, cmdHead)) {
            this.closeResult = data[2];

        } else if (Arrays.equals(cmd_device_sleep, cmdHead)) {
            this.sleepResult = data[2];
        } else if (Arrays.equals(cmd_read_health_no, cmdHead)) {
            if (data[2] == (byte) 0x90 && iDataLen >= 4) {
                byte[] healthNo = new byte[iDataLen - 4];
                System.arraycopy(data, 3, healthNo, 0, healthNo.length);
                this.healthCard = new HealthCardItem(healthNo);
                return;
            }

            this.healthCard = new HealthCardItem(data[2]);
        }
    }

    /**
     * Forwards with readname set to true; the six-argument form passes the singleton instance to
     * the superclass init.
     */
    public int init(Context context, String mobileUri, int timeoutConnection, String name, String password) {
        return this.init(context, mobileUri, timeoutConnection, name, password, true);
    }

    public int init(Context context, String mobileUri, int timeoutConnection, String name, String password, boolean readname) {
        return super.init(instance, context, mobileUri, timeoutConnection, name, password, readname);
    }

    /**
     * KT8003 devices read through readCertWithNet and KT8000 devices through readCertWithoutNet;
     * UNKNOWN or a null type gives a not-supported result.
     */
    public IDCardItem readCert() {
       if (deviceType == DeviceType.Device.KT8003) {
           LogUtils.i("readCard KT8003");
           return this.readCertWithNet() ;
       } else if (deviceType == DeviceType.Device.KT8000) {
           LogUtils.i("readCard KT8000");
           return this.readCertWithoutNet() ;
       } else {
           this.retIDCard = new IDCardItem(CardCode.KT8000_DeviceNotSupport);
       }
        return this.retIDCard ;

  }

    public IDCardItem readCertWithBlocking() {
        return this.readCert();
    }

    /**
     * Checks the client status and then the connection, starts the exchange with
     * clientGetTerminalID, and waits with launchLatch(15). If the result is still the timeout
     * preset and pendingRetry is still true, the reader thread saw a headerB header but not its
     * full body, so the result becomes the blocked code. A failed check gives an item built from
     * its status code, and both paths end in notifyResult.
     */
    public IDCardItem readCertWithNet() {
        this.retIDCard = null;
        int status = this.checkReadClientStatus();
        if (status == 0) {
            status = this.checkConAvailable();
            if (status == 0) {
                this.pendingRetry = false;
                this.clientGetTerminalID();
                this.retIDCard = new IDCardItem(CardCode.KT8000_Timeout);
                this.launchLatch(15);
                if (this.retIDCard.retCode == CardCode.KT8000_Timeout) {
                    if (state == 2) {
                        this.readThread.warnStreamReset();
                    }

                    if (this.pendingRetry) {
                        this.retIDCard = new IDCardItem(CardCode.KT8000_BTH_BLOCK);
                    }
                }
            }
        }

        if (this.retIDCard == null) {
            this.retIDCard = new IDCardItem(status);
        }
        this.notifyResult(this.retIDCard);
        return this.retIDCard;
    }

    /**
     * The reader thread uses this same listener to report a lost connection.
     */
    public void setBluetoothListener(OnBluetoothListener listen) {
        listener = listen;
    }

    public void setContext(Context cxt) {
        this.context = cxt;

    }

    /**
     * Sends a fixed two-byte command and waits with launchLatch(6). It returns the timeout preset
     * unless a reply replaced retIDCard, and unlike readCertWithNet it does not call notifyResult.
     */
    public IDCardItem readCertWithoutNet() {
        this.retIDCard = null;
        int status = this.checkConAvailable();
        if (status == 0) {
            this.pendingRetry = false;
            this.doInBackground(this.getCommandA(new byte[]{(byte) 32, (byte) 1}));
            this.retIDCard = new IDCardItem(CardCode.KT8000_Timeout);
            this.launchLatch(6);
        }

        if (this.retIDCard == null) {
            this.retIDCard = new IDCardItem(status);
        }

        return this.retIDCard;
    }

    /**
     * Returns the reply's status byte, -1 if no reply set one, or the previous value when not
     * connected.
     */
    public int sleepDevice() {
        int iResult = this.checkConAvailable();
        if (iResult == 0) {
            this.sleepResult = -1;
            this.doInBackground(this.getCommandA(cmd_device_sleep));
            this.launchLatch(5);
        }

        return this.sleepResult;
    }
}
