/*
 * Holds the identity and version details reported for a card-reader device and formats them as
 * labelled text, with the interface code turned into a name by describeInterface.
 */
package com.syrirex.sdk;

public class DeviceInfo {
    private final byte fixedType = 0x08;        //固定设备型号标识
    public byte factoryNo = 0x08;               //厂家编码
    public byte useFlg;                         //当前接口标识：0=未识别 1=蓝牙 2=nfc 3=otg
    public byte[] id;                           //设备ID
    public String hardwareVersion;              //硬件版本号
    public String softVersion;                  //软件版本号
    public String deviceType;                   //设备型号
    public int retCode;                         //返回码

    public DeviceInfo(byte useFlg) {
        this.useFlg = useFlg;
        // Default serial until device data replaces it; toString turns these bytes back into text
        // with the same platform charset.
        this.id = "0123456789012345".getBytes();
        this.hardwareVersion = "";
        this.softVersion = "";
        this.deviceType = "";
    }


    /**
     * The byte flag is widened to int, so a negative byte such as -1 falls to the default label,
     * while codes 2 and 4 share the NFC label.
     */
    private String describeInterface(int type) {
        String describe = "未识别";
        switch (type) {
            case 1:
                describe = "蓝牙";
                break;
            case 2:
            case 4:
                describe = "NFC";
                break;
            case 3:
                describe = "OTG";
                break;
        }
        return describe;
    }

    @Override
    public String toString() {

        return "厂家编码:" + factoryNo +
                "\n" + "设备型号:" + deviceType +
                "\n" + "软件版本:" + softVersion +
                "\n" + "硬件版本:" + hardwareVersion +
                "\n" + "序列号:" + new String(id) +
                "\n" + "接口标识:" + describeInterface(useFlg);

    }
}
