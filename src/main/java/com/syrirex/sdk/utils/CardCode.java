/*
 * Maps numeric status codes from card-reading operations to Chinese display messages. The codes
 * cover ports, the SAM_A module, ID cards, SIM cards, Bluetooth, NFC, USB OTG and serial links.
 * Callers compare results against these int constants and pass any code to errorCodeDescription. A
 * code with no matching case falls through to a generic message that embeds the number.
 */
package com.syrirex.sdk.utils;

public class CardCode {

	/**
	 * Value 4 has no constant, so errorCodeDescription(4) takes the default branch.
	 */
	public static final int KT8000_Success = 0;
	public static final int KT8000_PortError = 1;
	public static final int KT8000_Timeout = 2;
	public static final int KT8000_TranslateError = 3;
	public static final int KT8000_COMUseless = 5;
	public static final int KT8000_WltUnpackError = 6;
	public static final int KT8000_ConnectServerError = 7;
	public static final int KT8000_ParamError = 8;
	public static final int KT8000_OpenFileError = 9;
	/**
	 * Values jump from 9 to 16 and from 17 to 33; any value in those gaps falls through to the
	 * default message.
	 */
	public static final int KT8000_CheckSumError = 16;
	public static final int KT8000_DataLengthError = 17;
	public static final int KT8000_CommandError = 33;
	public static final int KT8000_UnauthorizedOperation = 35;
	public static final int  KT8000_UnrecorgnizeError = 36;
	public static final int  KT8000_SAMVAuthFailed = 49;
	public static final int  KT8000_CardAuthFailed = 50;
	public static final int  KT8000_VerifyInfoFailed = 51;
	public static final int KT8000_FingerprintError = 55;
	public static final int KT8000_InfoLenError = 63;
	public static final int KT8000_WrongCard = 64;
	public static final int KT8000_ReadCardFailed = 65;
	public static final int KT8000_RandonNumFailed = 71; // 获取随机数失败
	public static final int KT8000_ClaimRemoteSAMVError = 105;
	public static final int KT8000_SAMVSelfCheckError = 96;
	public static final int KT8000_NoAuthSAMV = 102;
	public static final int KT8000_RemoteSAMVDeviceError = 103;
	public static final int KT8000_SIMCardNotInsert = 113;
	public static final int KT8000_SIMCardUnrecorgnize = 114;
	public static final int KT8000_SIMCardNotRead = 115;
	public static final int KT8000_SIMCardNotInit = 116;
	public static final int KT8000_FindCardError = 128;
	public static final int KT8000_SelectCardError = 129;
	/**
	 * Both this value and KT8000_Success (0) map to the same success text in errorCodeDescription.
	 */
	public static final int KT8000_OperationSuccess = 144;
	public static final int KT8000_NotContent = 145;
	/**
	 * A third success-style code, 159, with its own find-card message.
	 */
	public static final int KT8000_FindCardSuccess = 159;
	public static final int KT8000_UnknownError = 160;
	/**
	 * 0xA1 is 161, which places it between KT8000_UnknownError (160) and KT8000_DecryptError
	 * (162).
	 */
	public static final int KT8000_AlreadyOpened = 0xA1;
	public static final int KT8000_DecryptError = 162;
	public static final int KT8000_DeviceNotSupport = 163;// 设备不支持
	public static final int KT8000_PreReadError = 177;
	public static final int KT8000_LoginCMSError = 178;
	public static final int KT8000_SemaphoreError = 179;
	public static final int KT8000_StateError = 180;
	public static final int KT8000_NeedLogin = 181;
	public static final int KT8000_PwdError = 182;
	public static final int KT8000_UnKnownUser = 183;
	public static final int KT8000_LimitedUser = 184;
	public static final int KT8000_NoAvailableDecoder = 185;
	public static final int KT8000_BTH_Unconnceted=186;
	public static final int KT8000_BTH_Broken=187;
	public static final int KT8000_BTH_BLOCK = 188;
	/**
	 * 0xC0 is 192.
	 */
	public static final int KT8000_RadioFrequency_UnOpen = 0xC0;
	/**
	 * Its value 1 equals KT8000_PortError. A switch cannot hold two equal case labels, so this
	 * constant has no case of its own, and errorCodeDescription returns the port-error text for
	 * it.
	 */
	public static final int KT8000_RadioFrequency_UnClose = 0x01;
	/**
	 * 0xD0 to 0xD5 are 208 to 213. 0xD4 (212) has no constant and gets the default message.
	 */
	public static final int KT8000_READ_UNFINISHED = 0xD0;
	public static final int KT8000_NFC_TagLost = 0xD1;
	public static final int KT8000_NFC_TECH_NotDiscover = 0xD2;
	public static final int KT8000_NFC_NFCB_NotDiscover = 0xD3;
	public static final int KT8000_NFC_NULL_TAG = 0xD5;
	/**
	 * 0xD9 to 0xDB are 217 to 219, covering the USB OTG connection states.
	 */
	public static final int KT8000_OTG_Unconnected = 0xD9;
	public static final int KT8000_OTG_PermissionDenied = 0xDA;
	public static final int KT8000_OTG_Unmatched = 0xDB;
	/**
	 * 0xE1 is 225; the next constant, 0xf0, is 240.
	 */
	public static final int KT8000_SERIAL_Unconnected = 0xE1;
	public static final int KT8000_Unsupport_Operation = 0xf0;

	/**
	 * A pure lookup with no side effects. Every case label is a constant from this class, so two
	 * constants used as cases can never share a value. Changing a constant's value also changes
	 * which code gets that message.
	 */
	public static String errorCodeDescription(int errorCode) {
		// This starting text is never returned as such: every case assigns errMsg, and so does the
		// default branch.
		String errMsg = "未知错误" ;
		switch (errorCode) {
			case KT8000_Success:
				errMsg = "操作成功" ;
				break;
			case KT8000_PortError:
				errMsg = "端口打开失败、端口尚未打开、端口号不合法";
				break;
			case KT8000_Timeout:
				errMsg = "接收超时，在规定的间内未到长度数据";
				break;
			case KT8000_TranslateError:
				errMsg = "数据传输错误";
				break;
			case KT8000_COMUseless:
				errMsg = "SAM_A 串口不可用，只 串口不可用，只 有 SDT_GetCOMBaud SDT_GetCOMBaud 函数 返,not useful";
				break;
			case KT8000_WltUnpackError:
				errMsg = "解析照片出错";
				break;
			case KT8000_ConnectServerError:
				errMsg = "服务器未连接";
				break;
			case KT8000_ParamError:
				errMsg = "参数为空或错误";
				break;
			case KT8000_OpenFileError:
				errMsg = "打开文件失败";
				break;
			case KT8000_CheckSumError:
				errMsg = "接收业务终端数据的校验和错";
				break;
			case KT8000_DataLengthError:
				errMsg = "接收业务终端数据的长度错";
				break;
			case KT8000_CommandError:
				errMsg = "接收业务终端的命令错误";
				break;
			case KT8000_UnauthorizedOperation:
				errMsg = "越权操作";
				break;
			case KT8000_UnrecorgnizeError:
				errMsg = "无法识别的错误";
				break;
			case KT8000_SAMVAuthFailed:
				errMsg = "居民身份证认证SAM_A失败";
				break;
			case KT8000_CardAuthFailed:
				errMsg = "SAM_A认证居民身份证居民身份证失败";
				break;
			case KT8000_VerifyInfoFailed:
				errMsg = "信息验证失败";
				break;
			case KT8000_FingerprintError:
				errMsg = "指纹信息验证错误";
				break;
			case KT8000_InfoLenError:
				errMsg = "信息长度错误";
				break;
			case KT8000_WrongCard:
				errMsg = "错误的卡";
				break;
			case KT8000_ReadCardFailed:
				errMsg = "读居民身份证操作失败";
				break;
			case KT8000_RandonNumFailed:
				errMsg = "取随机数失败";
				break;
			case KT8000_ClaimRemoteSAMVError:
				errMsg = "远程获取samv失败";
				break;
			case KT8000_RemoteSAMVDeviceError:
				errMsg = "远程samv设备错误";
				break;
			case KT8000_NoAuthSAMV:
				errMsg = "SAM_A 没经过授权 ，无法使用";
				break;
			case KT8000_SAMVSelfCheckError:
				errMsg = "SAM_A 自检失败，不能接收命令";
				break;
			case KT8000_SIMCardNotInsert:
				errMsg = "sim卡未插入";
				break;
			case KT8000_SIMCardUnrecorgnize:
				errMsg = "sim卡插入但不识别";
				break;
			case KT8000_SIMCardNotRead:
				errMsg = "sim卡插入但还未成功读取";
				break;
			case KT8000_SIMCardNotInit:
				errMsg = "sim卡插入但还未初始化";
				break;
			case KT8000_FindCardError:
				errMsg = "寻找居民身份证失败";
				break;
			case KT8000_SelectCardError:
				errMsg = "选取居民身份证失败";
				break;
			case KT8000_FindCardSuccess:
				errMsg = "寻找居民身份证成功";
				break;
			case KT8000_OperationSuccess:
				errMsg = "操作成功";
				break;
			case KT8000_NotContent:
				errMsg = "居民身份证中无此项内容";
				break;
			// Code 160 returns the same words as the starting value, whereas an unlisted code gets
			// the numbered default message.
			case KT8000_UnknownError:
				errMsg = "未知错误";
				break;
			case KT8000_AlreadyOpened:
				errMsg = "文件已打开，请不要重复操作";
				break;
			case KT8000_DecryptError:
				errMsg = "解密失败";
				break;
			case KT8000_DeviceNotSupport:
				errMsg = "不支持的设备";
				break;
			case KT8000_PreReadError:
				errMsg = "读取数据格式错误";
				break;
			case KT8000_LoginCMSError:
				errMsg = "登录失败";
				break;
			case KT8000_SemaphoreError:
				errMsg = "操作未完成";
				break;
			case KT8000_StateError:
				errMsg = "状态错误";
				break;
			case KT8000_NeedLogin:
				errMsg = "未登录";
				break;
			case KT8000_PwdError:
				errMsg = "用户名与密码不匹配";
				break;
			case KT8000_UnKnownUser:
				errMsg = "用户名不存在";
				break;
			case KT8000_LimitedUser:
				errMsg = "用户被限制登陆";
				break;
			case KT8000_NoAvailableDecoder:
				errMsg = "无可用解码集群";
				break;
			case KT8000_BTH_Unconnceted:
				errMsg = "蓝牙未连接";
				break;
			case KT8000_BTH_Broken:
				errMsg = "蓝牙连接异常断开";
				break;
			case KT8000_BTH_BLOCK:
				errMsg = "数据接收长度不符合要求，是否距离蓝牙过远";
				break;
			case KT8000_RadioFrequency_UnOpen:
				errMsg = "射频未打开";
				break;
			case KT8000_READ_UNFINISHED:
				errMsg = "读取未完成";
				break;
			case KT8000_NFC_TagLost:
				errMsg = "身份证移动，读取失败";
				break;
			case KT8000_NFC_TECH_NotDiscover:
				errMsg = "不是Tech格式的卡";
				break;
			case KT8000_NFC_NFCB_NotDiscover:
				errMsg = "不是NfcB模式卡";
				break;
			case KT8000_NFC_NULL_TAG:
				errMsg = "获取到tag为空";
				break;
			case KT8000_OTG_Unconnected:
				errMsg = "usb口没有插入设备，或插入不识别";
				break;
			case KT8000_OTG_PermissionDenied:
				errMsg = "OTG设备没有获取到许可";
				break;
			case KT8000_OTG_Unmatched:
				errMsg = "设备vid或pid不满足要求";
				break;
			case KT8000_SERIAL_Unconnected:
				errMsg = "串口未打开";
				break;
			case KT8000_Unsupport_Operation:
				errMsg = "不支持该操作";
				break;
			// Unlisted codes, such as 4, 18 or 212, produce the number wrapped in fixed text; for
			// example, 999 yields 错误码999无法解析.
			default:
				errMsg = "错误码" + errorCode + "无法解析" ;
		}
		// Exactly one branch has run by this point, so the result is never null.
		return errMsg;
	}
}
