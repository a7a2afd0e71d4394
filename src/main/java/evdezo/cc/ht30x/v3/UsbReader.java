/*
 * Drives the reader through a USB-to-serial chip over USB on-the-go. open creates the shared
 * driver once, finds and opens the device, sets up the UART at 115200 baud with 30 ms timeouts,
 * then fetches device info. exchange writes a command under ioLock, waits 100 ms and polls
 * readResponse for a complete frame. The opened flag gates both exchange and isConnected, and
 * disconnect clears it.
 */
package evdezo.cc.ht30x.v3;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import usb.serial.driver.UsbSerialChip;

import device.ht30x.Constant;

import evdezo.cc.common.ByteUtil;

public class UsbReader extends SppBaseReader {
    private static String TAG = "HTOTGReader";
    private Object ioLock = new Object();
    /**
     * Static, so every UsbReader instance shares one driver and its open device.
     */
    private static UsbSerialChip usbDriver = null;
    private boolean opened = false;

    public UsbReader(){
        deviceSerial = "123456789012";
    }

    @Override
    protected byte[] exchange(byte[] cmd) {
        byte[] buffer = null;
        if (usbDriver == null || !usbDriver.isConnected() || !opened) {
            if(handler != null)handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
            return buffer;
        }
        synchronized (ioLock) {
            ByteUtil.LogByteArray(">>",cmd,cmd.length);
            int w = usbDriver.writeData(cmd, cmd.length);
            // A short write returns null without reading.
            if(w != cmd.length){
                return buffer;
            }
            // 命令字为5时不读取应答，其余命令等待100ms后读取
            if(cmd[1] != 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                buffer = readResponse();
            }
        }
        return buffer;
    }

    @Override
    public boolean open(Object obj) {
        // Built only once. The string is the broadcast action used for the USB permission request.
        if (usbDriver == null)
            usbDriver = new UsbSerialChip((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "cn.wch.wchusbdriver.USB_PERMISSION");
        // On failure, posts OTG_NOT_SUPPORT. handler must be non-null here and in the setup steps
        // below.
        if (!usbDriver.scanDevices()) {
            handler.sendEmptyMessage(Constant.OTG_NOT_SUPPORT);
            return false;
        }

        // An opened device skips setup, but device info is still fetched on every open call.
        if(!opened) {
            UsbDevice device = usbDriver.findDevice();
            if (device == null) {
                return false;
            }

            // A device that fails to connect is closed again, and READER_CONNECT_FAILD is posted.
            usbDriver.openDevice(device);
            if (!usbDriver.isConnected()) {
                usbDriver.closeDevice();
                handler.sendEmptyMessage(Constant.READER_CONNECT_FAILD);
                return false;
            }

            // READER_CONNECT_SUCCESS is posted as soon as the UART initialises and before
            // setConfig. A later setConfig failure therefore returns false after that message.
            if (!usbDriver.initUart()) {
                return false;
            } else {
                handler.sendEmptyMessage(Constant.READER_CONNECT_SUCCESS);
            }
            if (!usbDriver.setConfig(115200, (byte) 0x08, (byte) 0, (byte) 0, (byte) 0)) {
                return false;
            }

            //启用超时
            usbDriver.setTimeout(30, 30);

            opened = true;
        }

        if(opened){
            //获取模块信息
            super.getDeviceInfo();
        }

        return opened;
    }

    @Override
    public void disconnect() {
        if (usbDriver != null) usbDriver.closeDevice();
        opened = false;
        if(handler != null)handler.sendEmptyMessage(Constant.READER_DISCONNECT_SUCCESS);
    }

    @Override
    public boolean isConnected() {
        // Reports the opened flag, not the driver's live connection state.
        return opened;
    }

    @Override
    protected boolean checkResponse(byte[] cmd) {
        return false;
    }

    @Override
    protected byte[] readResponse() {
        // 超时或出错时返回null
        boolean hasData = false;
        byte[] tmp = new byte[1024];
        byte[] buf = new byte[3072];
        int readed = 0;
        int i;
        // Up to 200 passes with a 10 ms sleep after each, including passes that got data, so a
        // reply has roughly 2 seconds to finish. Each read of up to 1024 bytes is appended to the
        // 3072-byte buf.
        for(i = 0;i < 200;i ++){
            try {
                int ret = usbDriver.readData(tmp,tmp.length);
                if(ret > 0){
                    System.arraycopy(tmp,0,buf,readed,ret);
                    readed += ret;
                    // Uses the same frame rules as the Bluetooth readers. A frame starts with
                    // 0x7F, an ID reply marked by 0x10 in byte 1 is complete at 2629 bytes, and
                    // otherwise byte 2 counts the bytes after the 3-byte header.
                    if(buf[0] == 0x7f){
                        if(buf[1] == 0x10){//for ID
                            if(readed >= 2629) {
                                hasData = true;
                                break;
                            }
                            Log.d(TAG,String.format("idbuf will sleep,i=%d,len=%d",i,readed));
                        }else{
                            if((buf[2] & 0xFF) <= readed - 3) {
                                hasData = true;
                                break;
                            }
                        }
                    }
                }
                Log.d(TAG,String.format("recv will sleep,i=%d,len=%d",i,readed));
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
                disconnect();
                break;
            }
        }
        ByteUtil.LogByteArray("<<",buf,readed);
        // A timeout, an error or a partial frame yields null. Otherwise the result is a copy of
        // the first readed bytes.
        byte[] rlt = hasData?new byte[readed]:null;
        if(hasData)System.arraycopy(buf,0,rlt,0,readed);
        if(rlt == null){
            Log.d(TAG,"null !!!");
        }
        return rlt;
    }
}
