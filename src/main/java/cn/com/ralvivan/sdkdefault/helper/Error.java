/*
 * Translates numeric status codes from the card reader and its Bluetooth link into display text.
 * Positive codes go through one switch whose labels mix named constants with bare numbers, and
 * many of its cases yield an empty string. Zero and negative codes skip the switch and come back
 * as their decimal digits.
 */
package cn.com.ralvivan.sdkdefault.helper;

public class Error {
	/**
	 * Codes are plain ints and not all distinct: ERR_CLOSE_SUCCESS and ERR_FIND are both 0x80, and
	 * ERR_CLOSE_FAILD and ERR_SELECT are both 0x81.
	 */
	public static final int RC_SUCCESS = 0x90;
	public static final int ERR_CONNECT_SUCCESS = 0x70;
	public static final int ERR_CONNECT_FAILD = 0x71;
	public static final int ERR_CLOSE_SUCCESS = 0x80;
	public static final int ERR_CLOSE_FAILD = 0x81;
	public static final int FIND_SUCCESS = 0X9f;
	public static final int ERR_FIND = 0x80;
	public static final int ERR_SELECT = 0x81;

	public static final int ERR_PORT = 0x01;
	public static final int ERR_TIMEOUT = 0x02;
	public static final int ERR_PCCHECKSUM = 0x03;
	public static final int ERR_ACKHEAD = 0xF2;
	public static final int ERR_ACKLEN = 0xF3;
	public static final int ERR_FILE = 0xF4;
	public static final int ERR_BUFTOSMALL = 0xF6;// 缓冲区太小，返回不了足够的数据信息

	public static final int ERR_BTREAD = 0xf7;// 读失败
	public static final int ERR_BTWRITE = 0xf8;// 写失败
	public static final int ERR_ICCMD = 0xf9;// 指令非法

	public static String GetErrorText(int errorId) {
		String errStr = "";
		// Only positive codes are looked up; for example, -2 returns "-2" and 0 returns "0".
		if (errorId > 0) {
			switch (errorId) {
			case ERR_PORT:
				errStr = "端口打开失败";
				break;
			case ERR_TIMEOUT:
				errStr = "PC接收数据超时";
				break;
			case ERR_PCCHECKSUM:
				errStr = "PC判断校验和错";
				break;
			case 5:
				errStr = "";
				break;
			case 16:
				errStr = "SAM判断校验和错";
				break;
			case 17:
				errStr = "";
				break;
			case 33:
				errStr = "";
				break;
			case 35:
				errStr = "";
				break;
			case 36:
				errStr = "无法识别的错误";
				break;
			case 49:
				errStr = "";
				break;
			case 50:
				errStr = "";
				break;
			case 51:
				errStr = "";
				break;
			case 52:
				errStr = "尚未找卡，不能进行对卡的操作";
				break;
			case 64:
				errStr = "无法识别的卡类型";
				break;
			case 65:
				errStr = "读卡操作失败";
				break;
			case 71:
				errStr = "";
				break;
			case 96:
				errStr = "自检失败，不能接收命令";
				break;
			case 102:
				errStr = "SAM没经过授权,无法使用";
				break;
			case ERR_CONNECT_SUCCESS:
				errStr = "蓝牙连接成功";
				break;
			case ERR_CONNECT_FAILD:
				errStr = "";
				break;
			// 128 and 129 equal 0x80 and 0x81, so these two cases answer for both the close
			// constants and the find/select constants.
			case 128:
				errStr = "";
				break;
			case 129:
				errStr = "";
				break;
			case RC_SUCCESS:
				errStr = "";
				break;
			case 145:
				errStr = "卡中此项无内容";
				break;
			case FIND_SUCCESS:
				errStr = "";
				break;
			case ERR_ACKHEAD:
				errStr = "";
				break;
			case ERR_ACKLEN:
				errStr = "应答长度错误";
				break;
			case ERR_FILE:
				errStr = "读写文件失败";
				break;
			case ERR_BUFTOSMALL:
				errStr = "";
				break;
			case ERR_BTREAD:
				errStr = "";
				break;
			case ERR_BTWRITE:
				errStr = "";
				break;
			case ERR_ICCMD:
				errStr = "";
				break;
			// Any positive code without a case, such as 4 or 200, gets an empty string, like the
			// listed empty cases.
			default:
				errStr = "";
			}
		} else {
			errStr = "" + Integer.toString(errorId);
		}
		return errStr;
	}
}
