package evdezo.cc.ht30x;

import android.content.Context;
import android.os.Handler;

import device.ht30x.DeviceInfo;
import device.ht30x.IDCardInfo;

public interface ReaderApi {

    void init(Context context, Handler hand);

    boolean open(Object obj);

    boolean isConnected();

    void disconnect();

    boolean isReady();

    boolean startScan();

    void stopScan();

    DeviceInfo getDeviceInfo();

    boolean isBusy();

    IDCardInfo readIdCard();

    boolean login(String passwd);

    String getSerialNumber();

    String getHardwareVersion();

    String getFirmwareVersion();

    boolean checkBlock(byte mode, byte addr);

    byte[] readBlock(byte addr, byte len);

    boolean writeBlock(byte addr, byte len);

    boolean authenticateWithKey(byte mode, byte key, int sn);

    boolean authenticateWithData(byte mode, byte addr, byte[] data);

    String readStatusText(byte ret);

    void setSetting(String key, int value);

    boolean writeBlockWithData(byte addr, byte len, byte[] data);

    boolean writeBlockWithValue(byte addr1, byte addr2, int value);

    byte[] transceive(byte[] cmd);

	boolean selectDevice(String sn);

    // 获取电池电量等级
    int getBatteryLevel();

    String getModel();

    String getAddress();

    boolean connect(String address);

    int connectWithCredentials(String user, String passwd);
}
