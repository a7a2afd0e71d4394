/*
 * Wraps one interchangeable reader backend behind a process-wide singleton facade: RegisteReader
 * picks a ReaderApi implementation from a transport code and initializes it with the shared
 * Context and Handler, ConnectReader opens it, and the card, SIM, Mifare and ID-card calls are
 * forwarded to that backend. The Context and Handler are static and shared by all callers, while
 * the backend, server address and port live on the single instance. Calls must run in order:
 * getIstance, then RegisteReader, then ConnectReader, before the forwarding methods;
 * UnRegisteReader tears the backend down.
 */
package device.ht30x;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import evdezo.cc.common.AddressResolver;
import evdezo.cc.common.AppConfig;
import evdezo.cc.common.ByteUtil;
import evdezo.cc.ht30x.ReaderApi;
import evdezo.cc.ht30x.v3.BleReader;
import evdezo.cc.ht30x.v3.BtSppReader;
import evdezo.cc.ht30x.v3.HT30xSerialReader;
import evdezo.cc.ht30x.v3.NfcReader;
import evdezo.cc.ht30x.v3.UsbReader;

public class HT303Reader {
    /**
     * Volatile so the double-checked locking in getIstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HT303Reader instance;
    /**
     * Static, so the latest non-null handler passed to getIstance replaces the earlier one for all
     * callers; a backend gets whichever value is set when RegisteReader runs.
     */
    private static Handler mHandler = null;
    private static Context mContext = null;
    private String TAG = "HT303Reader";
    private ReaderApi mReader = null;
    /**
     * Default port, passed to a backend only through SetServer.
     */
    private int mServerPort = 8885;
    private String mServerAddr;
    private BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();

    /**
     * Null arguments keep the previously stored Context or Handler, so later callers may pass null
     * just to fetch the instance; the instance itself is created only once, on the first call.
     */
    public static HT303Reader getIstance(Context context, final Handler handler) {
        if (context != null) {
            mContext = context;
        }
        if (handler != null) {
            mHandler = handler;
        }
        if (instance == null) {
            synchronized (HT303Reader.class) {
                if (instance == null) {
                    instance = new HT303Reader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the backend's battery level rather than an error code, and needs a registered
     * reader.
     */
    public int GetLastError() {
        return mReader.getBatteryLevel();
    }

    /**
     * 注册读卡器调用，此接口必须先于ConnectReader接口前调用
     *
     * @param ReaderType 读卡器类型，10：SPP、20：BLE、30：NFC、40：USB、50：UART，
     */
    public boolean RegisteReader(int ReaderType) {
        boolean ret = false;
        // Without a Context no backend can be initialized, so registration fails until getIstance
        // has received one.
        if (mContext == null) {
            return ret;
        }
        // Drops the earlier backend's connection before replacing it, so only one transport is
        // active at a time.
        if (mReader != null) {
            mReader.disconnect();
            mReader = null;
        }
        switch (ReaderType) {
            case Constant.TYPE_SPP_HT:
                mReader = new BtSppReader();
                break;
            case Constant.TYPE_BLE:
                mReader = new BleReader();
                break;
            case Constant.TYPE_NFC:
                mReader = new NfcReader();
                break;
            case Constant.TYPE_USB:
                mReader = new UsbReader();
                break;
            case Constant.TYPE_UART:
                mReader = new HT30xSerialReader();
                break;
            // An unknown code leaves mReader null, so the method returns false and the forwarding
            // methods have no backend.
            default:
                break;
        }
        if (mReader != null) {
            mReader.init(mContext, mHandler);
            ret = true;
        }
        return ret;
    }

    public void UnRegisteReader() {
        // Disconnects before close, then clears the field so IsConnected and ShutDown report false
        // afterwards.
        if (mReader != null) {
            DisConnectReader();
            mReader.close();
            mReader = null;
        }
    }

    public int ConnectReader(Object obj) {
        int ret = Constant.ERROR_SYSTEM;
        // ERROR_SYSTEM here means RegisteReader has not succeeded.
        if (mReader == null) {
            return ret;
        }
        // Success unless open fails; the result of open also gates the battery check below.
        ret = Constant.READER_CONNECT_SUCCESS;
        if (mReader instanceof BtSppReader) {
            // For SPP the argument's toString() is taken as a Bluetooth hardware address;
            // Android's getRemoteDevice throws IllegalArgumentException for a malformed address
            // instead of returning null.
            BluetoothDevice devtmp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(obj.toString());
            if (devtmp == null) {
                Log.d(TAG, "device is NULL!");
                ret = Constant.ERROR_BLUETOOTH;
                return ret;
            }
        }
        // Other transports get obj unchanged, so its expected type depends on the backend.
        boolean result = mReader.open(obj);
        if (!result) {
            ret = Constant.READER_CONNECT_FAILD;
        }

        //判断电量信息，如果小于10%，不允许通信，先断开
        if (mReader instanceof BtSppReader) {
            // Battery is read only when open succeeded; for example battaryper 9 gives
            // READER_LOWPOWER and a disconnect, while 10 keeps READER_CONNECT_SUCCESS. Other
            // transports skip this check.
            if (result) {
                DeviceInfo dev = mReader.getDeviceInfo();
                if (dev.battaryper < 10) {
                    ret = Constant.READER_LOWPOWER;
                    mReader.disconnect();
                }
            }
        }
        return ret;
    }

    public void DisConnectReader() {
        if (mReader != null) {
            mReader.disconnect();
        }
    }

    /**
     * This and the other forwarding methods without a null check dereference mReader directly, so
     * RegisteReader must have succeeded first.
     */
    public IDCardInfo ReadIDCardInfo() {
        return mReader.readIdCard();
    }

    public boolean IsConnected() {
        // Reports false when no backend is registered instead of forwarding.
        if (mReader!=null) {
            return mReader.isConnected();
        }
        else {
            return false;
        }
    }

    public String SimPower()
    {
        return mReader.simPower();
    }

    /**
     * 通过sim卡类型选择对应的cos
     *
     * @param type 　0：7816、1：a卡、 3：mifare、5：身份证
     */
    public String SelectCard(byte type) {
        return mReader.selectCard(type);
    }

    public String IDCardPower() {
        return mReader.idCardPower();
    }

    public byte[] ApduTransmit(byte[] Usendcmd) {
        return mReader.transceive(Usendcmd);
    }

    /**
     * The command is a hex string converted to bytes; the reply is converted back to hex, and a
     * null reply yields null.
     */
    public String ApduTransmit(String Usendcmd) {
        byte[] data = mReader.transceive(ByteUtil.hexStringToByte(Usendcmd));
        if (data != null) {
            return ByteUtil.bytesToHexString(data);
        }
        return null;
    }

    public String ReadDN() {
        return mReader.readDN();
    }

    public boolean ShutDown() {
        if (mReader == null) {
            return false;
        }
        return mReader.shutDown();
    }

    public DeviceInfo GetDeviceInfo() {
        return mReader.getDeviceInfo();
    }

    public boolean SendAtCmd(String cmd) {
        return mReader.sendAtCmd(cmd);
    }

    public void SetServer(String uIpAdd, int uIpPort) {
        String address = uIpAdd;
        // A literal address is stored directly; anything else is resolved on a separate thread
        // that this call joins, so the caller still blocks until resolution ends.
        if (AddressResolver.isAddress(address)) {
            mServerAddr = address;
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mServerAddr = AddressResolver.resolve(address);
                }
            });
            thread.start();
            try {
                // If interrupted, the wait stops early and mServerAddr may still hold its previous
                // value when it is passed on below.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mServerPort = uIpPort;
        // With no backend registered, address and port are only kept in the fields.
        if (mReader != null) {
            mReader.setServer(mServerAddr, mServerPort);
        }
    }

    public void SetNFCUser(String uCode, String uPassword)
    {
        // Writes process-wide AppConfig statics, so the values reach every user of AppConfig, not
        // just this instance.
        AppConfig.deviceName = uCode;
        AppConfig.serverAddress = uPassword;
    }

    public boolean Mifare_Auth(byte blocknum, byte keytype, byte[] key) {
        return mReader.authenticateWithData(blocknum, keytype, key);
    }

    /**
     * Passes an int key to authenticateWithKey, unlike Mifare_Auth, which passes raw key bytes.
     */
    public boolean Mifare_Blockset(byte blocknum, byte keytype, int key) {
        return mReader.authenticateWithKey(blocknum, keytype, key);
    }

    /**
     * 逻辑卡块读
     *
     * @param blocknum
     * @param blocktype
     */
    public byte[] Mifare_Blockread(byte blocknum, byte blocktype) {
        return mReader.readBlock(blocknum, blocktype);
    }

    public boolean Mifare_Blockwrite(byte blocknum, byte blocktype, byte[] blockdata) {
        return mReader.writeBlockWithData(blocknum, blocktype, blockdata);
    }

    public boolean Mifare_Blockinc(byte blocknum, byte blocktype, int blockdata) {
        return mReader.writeBlockWithValue(blocknum, blocktype, blockdata);
    }

    public boolean Mifare_Blockdec(byte blocknum, byte blocktype, int blockdata) {
        return mReader.writeBlockWithValue(blocknum, blocktype, blockdata);
    }

    public boolean Mifare_Transfer(byte blocknum, byte blocktype) {
        return mReader.mifareTransfer(blocknum, blocktype);
    }

    public boolean Mifare_Restore(byte blocknum, byte blocktype) {
        return mReader.mifareRestore(blocknum, blocktype);
    }

    public String ReadICCID() {
        return mReader.readICCID();
    }

    public String ReadIMSI() {
        return mReader.readIMSI();
    }

    public boolean isWhiteCard() {
        return mReader.isWhiteCard();
    }

    public boolean isBlankCard() {
        return mReader.isBlankCard();
    }

    public boolean WriteIMSI(String uIMSI) {
        return mReader.writeIMSI(uIMSI);
    }

    public boolean WriteSMSC(String uSMSC) {
        return mReader.writeSMSC(uSMSC);
    }

    public int WriteIMSIForUnicom(String uIMSI, String PLMN) {
        return mReader.writeIMSIForUnicom(uIMSI, PLMN);
    }
}
