/*
 * Declares the operations each card reader back end offers: the connection lifecycle, device info,
 * ID card reading, SIM values such as ICCID, IMSI and SMSC, Mifare block access, and raw command
 * transfer. init receives the Context and Handler, and the readers shown use them from open
 * onward.
 */
package evdezo.cc.ht30x;

import android.content.Context;
import android.os.Handler;

import device.ht30x.DeviceInfo;
import device.ht30x.IDCardInfo;

public interface ReaderApi {

    void init(Context context, Handler hand);

    /**
     * The readers shown read obj in different ways. The Bluetooth readers use obj.toString() as
     * the device address, NfcReader needs an Intent or a Tag, and UsbReader ignores obj.
     */
    boolean open(Object obj);

    boolean isConnected();

    void disconnect();

    boolean shutDown();

    boolean isWhiteCard();

    void stopScan();

    DeviceInfo getDeviceInfo();

    boolean isBlankCard();

    IDCardInfo readIdCard();

    boolean writeSMSC(String smsc);

    String readICCID();

    String idCardPower();

    String simPower();

    boolean mifareRestore(byte blocknum, byte blocktype);

    byte[] readBlock(byte addr, byte len);

    boolean mifareTransfer(byte blocknum, byte blocktype);

    boolean authenticateWithKey(byte mode, byte key, int sn);

    boolean authenticateWithData(byte mode, byte addr, byte[] data);

    String selectCard(byte type);

    void setServer(String address, int port);

    boolean writeBlockWithData(byte addr, byte len, byte[] data);

    boolean writeBlockWithValue(byte addr1, byte addr2, int value);

    byte[] transceive(byte[] cmd);

	boolean writeIMSI(String imsi);

    // 获取电池电量等级
    int getBatteryLevel();

    String readDN();

    String readIMSI();

    boolean sendAtCmd(String cmd);

    int writeIMSIForUnicom(String imsi, String plmn);
}
