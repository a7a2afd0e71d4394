package device.ht30x;

public class Constant {
    // 系统状态定义
    public static final int ERROR_SYSTEM = 30000000; // 系统错误

    // 读卡状态定义
    public static final int READ_CARD_PROGRESS = 10000002; // 正在读卡或等待刷卡
    /**
     * Variant of READ_CARD_PROGRESS with the same meaning, kept in the 2xxxxxxx range so callers
     * can tell the two reading paths apart.
     */
    public static final int READ_CARD_PROGRESS_ZYZX = 20000002; // 正在读卡或等待刷卡
    public static final int READ_CARD_SUCCESS = 10000003; // 读卡成功
    public static final int READ_CARD_FAILED = 10000004; // 读卡失败
    /**
     * Codes in the 3xxxxxxx range mark errors; 1xxxxxxx codes report progress or state.
     */
    public static final int CARD_NOT_WHITE = 30000001; // 白卡测试
    public static final int CARD_NOT_BLANK = 30000002; // 空卡测试
    public static final int CLIENT_VERIFY_ERROR = 30000003; // 客户程序校验错误
    public static final int CARD_SELECT_SUCCESS = 10000009; //SIM卡型号选择成功
    public static final int CARD_SELECT_FAILD = 10000010; //SIM卡型号选择失败

    // 蓝牙读卡专属错误
    public static final int ERROR_BLUETOOTH = 30000004; // 蓝牙错误

    // 读卡器连接状态定义
    public static final int READER_CONNECT_START = 10000011; // 开始连接
    /**
     * Connection codes are not in ascending order by lifecycle: success is 10000005, disconnect
     * 10000007, lost 10000008, and start only comes later at 10000011.
     */
    public static final int READER_CONNECT_SUCCESS = 10000005; // 连接成功
    public static final int READER_CONNECT_FAILD = 10000006; // 连接失败
    public static final int READER_CONNECTION_LOST = 10000008; // 连接丢失
    public static final int READER_DISCONNECT_SUCCESS = 10000007; // 连接已断开
    public static final int OTG_NOT_SUPPORT = 10000012; // 设备不支持OTG功能
    public static final int NFC_NOT_SUPPORT = 10000013; // 设备不支持NFC或NFC未开
    public static final int UART_NOT_SUPPORT = 10000014; //设备不支持串口
    /**
     * ConnectReader returns this when an SPP reader opens but reports a battery level under 10;
     * the link is dropped before returning.
     */
    public static final int READER_LOWPOWER = 10000016; //读卡器电量少于10%



    //OpenDN程序错误代码定义
    public static final int DecodeERR_OK = 0;			// 成功
    /**
     * Decoder results are zero or negative, so they never collide with the positive status codes
     * above.
     */
    public static final int DecodeERR_TIMEOUT = -3;	    // 解码超时
    public static final int DecodeERR_DATA = -4;		// 无效数据
    public static final int DecodeERR_UNKNOWN = -5;	    // 未知错误
    public static final int DecodeERR_PORT = -6;		// 串口不存在
    public static final int DecodeERR_PARAM = -7;		// 参数错误
    public static final int DecodeERR_SOCKET = -8;		// Socket 错误
    public static final int DecodeERR_CARDLOST = -9;	// 卡片已移走
    public static final int DecodeERR_READERLOST = -10;	// 读卡器通讯失败
    public static final int DecodeERR_SYSTEM = -11;		// 系统异常
    public static final int DecodeERR_NETWORK = -12;	// 网络连接失败

    // COS 卡片类型定义
    public static final byte CARD_TYPE7816 = 0x00;		// 符合 7816 标准的接触式逻辑加密卡
    public static final byte CARD_TYPEA = 0x01;			// 符合 14443_A 标准的非接触式 CPU 卡
    public static final byte CARD_TYPEMafire = 0x03;	// Mifare 完整标准的 S50,S70 卡
    public static final byte CARD_TYPEID = 0x05;		// 身份证 B 非接触式逻辑加密卡

    // 通讯类型
    public static final int TYPE_SPP_HT = 10; // 蓝牙SPP
    public static final int TYPE_BLE = 20; // 低功耗蓝牙
    public static final int TYPE_NFC = 30; // NFC模式
    public static final int TYPE_USB = 40; // USB
    public static final int TYPE_UART = 50; // 串口/uart
}
