/*
 * Defines integer result codes for card-provisioning operations and maps each to a user-facing
 * Chinese message via getFailuerMessage.
 */
package device.ht30x;

public class OPSConstant {
    // 错误类型定义
    public static final int OPS_OK = 0; // 成功
    public static final int OPS_ConnectReaderFaild = -1; // 连接读卡器失败
    public static final int OPS_CardSelectFaild = -2; // 选卡失败
    public static final int OPS_DataTransmitError = -3; // 指令数据错误
    public static final int OPS_NotBlankCard = -4; // 非空卡
    public static final int OPS_NOMacFound = -5; // 查找不到蓝牙设备
    /**
     * Has no case in getFailuerMessage, so it maps to the default "未知错误" message.
     */
    public static final int OPS_MacDisplayTextError = -6;

    /**
     * 提供错误提示信息
     */
    public static String getFailuerMessage(int errorType)
    {
        // Returned for any code without a case, including positive values.
        String errorMessage = "未知错误";
        switch(errorType)
        {
            case OPS_OK:errorMessage = "执行成功";break;
            case OPS_ConnectReaderFaild:errorMessage = "读卡器连接失败";break;
            case OPS_CardSelectFaild:errorMessage = "SIM卡插入不正确";break;
            case OPS_DataTransmitError:errorMessage = "指令数据错误";break;
            case OPS_NotBlankCard:errorMessage = "SIM卡不是空卡";break;
            case OPS_NOMacFound:errorMessage = "没有Mac数据";break;
        }
        return errorMessage;
    }
}
