/*
 * Drives a card reader over a local serial port, putting the SppBaseReader command protocol on raw
 * tty streams. init opens each listed port whose path contains ttyS, keeps the first whose
 * reported module name contains HT, and saves that path in shared preferences. Probing closes the
 * port again, so open must reopen devicePath before use. Each command goes through exchange, which
 * holds ioLock while checkResponse writes and readResponse polls for one framed reply. Any I/O
 * error calls disconnect, which makes isConnected false.
 */
package evdezo.cc.ht30x.v3;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import device.ht30x.Constant;
import device.ht30x.DeviceInfo;

import evdezo.cc.common.AppConfig;
import evdezo.cc.common.ByteUtil;
import evdezo.cc.htserialport.SerialPort;
import evdezo.cc.htserialport.SerialPortScanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// 串口读卡器
public class HT30xSerialReader extends SppBaseReader {
    private static String TAG = "HTSerialReader";
    /**
     * Fixed line speed passed to every SerialPort this class opens; openPort refuses to
     * open if it is -1.
     */
    private static int baudRate = 115200;
    protected OutputStream output;
    private InputStream input;
    private String devicePath = "";
    public SerialPortScanner portScanner = new SerialPortScanner();
    private SerialPort serialPort = null;
    private boolean opened = false;
    /**
     * Held across a whole write-then-read round trip in exchange, so the reply read belongs to the
     * command that caller just wrote.
     */
    private Object ioLock = new Object();

    public HT30xSerialReader() {
        // Sets the inherited deviceSerial to a fixed twelve-digit value; nothing here reads it
        // from the hardware.
        deviceSerial = "123456789012";
    }

    /**
     * Releases the port: it closes the SerialPort and both streams, then
     * marks the reader as not opened. Calling it again after a close only clears the flag. Both
     * probeDevice and disconnect rely on it.
     */
    public void closePort() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
            try {
                input.close();
                input = null;

                output.close();
                output = null;
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        opened = false;
    }

    @Override
    public void init(Context context, Handler handler) {
        super.init(context, handler);
        // devicePath is cleared first, so each init call rescans the ports instead of reusing an
        // earlier choice.
        devicePath = "";
        if (devicePath.isEmpty()) {
            // 列举可用串口，找出一个ttyS打头的可用串口
            for (String portPath : portScanner.listPorts()) {
                if (portPath.contains("ttyS")) {
                    // probeDevice opens and closes the port itself, so after this loop the reader
                    // is closed until open is called.
                    if (probeDevice(portPath)) {
                        devicePath = portPath;
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                .putString("BLUETOOTHADDR", devicePath)
                                .commit();
                        break;
                    }
                }
            }
        }
        if (devicePath.isEmpty()) {
            // Also posted when the scanner lists no ttyS ports at all.
            mHandler.sendEmptyMessage(Constant.UART_NOT_SUPPORT);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected byte[] exchange(byte[] cmd) {
        byte[] res = null;
        synchronized (ioLock) {
            // cmd must hold at least two bytes, since cmd[1] is read below.
            if (checkResponse(cmd)) {
                // tailflag == 0x05 不接收数据
                if (cmd[1] != 0x05) {
                    // 发送数据不成功不再读数据
                    res = readResponse();
                }
            }
        }
        return res;
    }

    /**
     * Sends datas and returns true once write and flush succeed. An IOException disconnects and
     * returns false. If the port is not open, READER_CONNECTION_LOST is posted and nothing is
     * written.
     */
    @Override
    protected boolean checkResponse(byte[] datas) {
        boolean res = false;
        if ((serialPort != null) && isConnected() && output != null) {
            try {
                // 发送前丢弃输入缓冲中的残留数据
                input.skip(input.available());
                output.write(datas);
                output.flush();
                res = true;
                if (AppConfig.logEnabled)
                    Log.d(TAG, ">>" + ByteUtil.bytesToHexString(datas));
            } catch (IOException e) {
                e.printStackTrace();
                disconnect();
            }
        } else {
            if (mHandler != null)
                mHandler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
        }
        return res;
    }

    /**
     * Polls up to 50 passes, appending what is available. A pass with no data sleeps 30 ms, so an
     * idle reader gives up after about 1.5 s. Returns a copy of exactly the bytes read, or null on
     * timeout or error, or when the first byte is never 0x7f.
     */
    @Override
    protected byte[] readResponse() {
        int len = 0;
        // 只有收到完整的一帧才返回数据，超时或异常返回null
        boolean complete = false;
        byte[] buf = new byte[3072];
        if ((serialPort != null) && isConnected() && input != null) {

            try {
                len = 0;
                for (int i = 0; i < 50; i++) {
                    if (input.available() > 0) {
                        int ret = input.read(buf, len,
                                input.available());
                        len += ret;

                        // With second byte 0x10 the reply is complete at 2629 bytes; otherwise the
                        // third byte counts the bytes after the 3-byte header.
                        if (buf[0] == 0x7f) {
                            if (buf[1] == 0x10) {
                                if (len >= 2629) {
                                    complete = true;
                                    break;
                                } else if (AppConfig.logEnabled) {
                                    Log.d(TAG, String.format(
                                            "idbuf will sleep,i=%d,len=%d", i, len));
                                }
                            } else {
                                // Example: header 7f 00 05 needs len - 3 >= 5, so the frame
                                // completes once 8 bytes have arrived.
                                if ((len - 0x03) >= (buf[2] & 0xff)) {
                                    complete = true;
                                    break;
                                } else if (AppConfig.logEnabled) {
                                    Log.d(TAG, String.format(
                                            "receivedlen=%d", i, len));
                                }
                            }
                        }
                    } else {
                        if (AppConfig.logEnabled)
                            Log.d(TAG, String.format(
                                    "recv will sleep,i=%d,len=%d", i, len));
                        Thread.sleep(30);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                disconnect();
                // complete stays false after an exception, so the partial bytes are dropped and
                // null is returned.
                len = 0;
            }
        } else {
            if (mHandler != null)
                mHandler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
            return null;
        }
        byte[] data = null;
        if (complete) {
            data = new byte[len];
            System.arraycopy(buf, 0, data, 0, len);
        }
        if (data == null) {
            Log.d(TAG, "null !!!");
        } else {
            ByteUtil.LogByteArray("<<", data, len);
        }
        return data;
    }

    /**
     * Opens devicePath only if not already open, queries device info through the superclass, posts
     * READER_CONNECT_SUCCESS and saves the path. On failure it releases any half-opened port and
     * posts READER_CONNECT_FAILD.
     */
    @Override
    public boolean open(Object device) {
        if (serialPort == null || !opened) {
            opened = openPort(devicePath);
            if (opened) {
                super.getDeviceInfo();
                mHandler.sendEmptyMessage(Constant.READER_CONNECT_SUCCESS);
                PreferenceManager
                        .getDefaultSharedPreferences(mContext)
                        .edit()
                        .putString("BLUETOOTHADDR", devicePath)
                        .commit();
            } else {
                closePort();
                mHandler.sendEmptyMessage(Constant.READER_CONNECT_FAILD);
            }
        }
        return opened;
    }

    @Override
    public void disconnect() {
        closePort();
    }

    @Override
    public boolean isConnected() {
        return opened;
    }

    /**
     * Opens the serial port at devicePath and wires up both streams. It
     * returns false if the file is missing or construction throws.
     */
    private boolean openPort(String devicePath) {
        boolean res = false;
        File device = new File(devicePath);
        // A missing device file leaves res false without touching serialPort or the flag.
        if (device.exists() && baudRate != -1) {
            try {
                serialPort = new SerialPort(device, baudRate, 0);
                if (serialPort != null) {
                    output = serialPort.getOutputStream();
                    input = serialPort.getInputStream();
                    // Sets the shared opened flag, so isConnected is true while probeDevice
                    // queries the device.
                    opened = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            res = opened;
        }

        return res;
    }

    /**
     * True only if the port opens and the reported module name contains HT. Once opened, the port
     * is closed again in both cases.
     */
    private boolean probeDevice(String path) {
        boolean res = false;
        Log.d(TAG, "Try to open device:"+path);
        if (openPort(path)) {
            DeviceInfo devInfo = super.getDeviceInfo();
            if (devInfo != null && devInfo.module != null &&
                    devInfo.module.contains("HT")) {
                Log.d(TAG, "device open success:"+path);
                res = true;
            } else {
                Log.d(TAG, "device open failed:"+path);
                res = false;
            }
            closePort();
        }
        return res;
    }
}
