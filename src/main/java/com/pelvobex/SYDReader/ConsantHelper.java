/*
 * Defines the reader's numeric result codes and the parallel tables that map them to messages and
 * to server code strings. Codes run from 0 for success down to -12, and ERROR_NUM lists those
 * thirteen in descending order, so for them the table index equals the negated code. ERROR_DESC
 * follows the same order.
 */
package com.pelvobex.SYDReader;

public interface ConsantHelper {
	// 成功
	public static final int READ_IDCARD_SUCC = 0;
	// -1 没有找到阅读器设备
	public static final int READER_NOT_FOUND_INDEX = -1;
	// -2 不允许阅读器设备匹配多部手机
	public static final int READER_ONLY_MATCH_ONE_PHONE = -2;
	// -3 网络异常
	public static final int NETWORK_UNAVAILABLE = -3;
	// -4 请检查证件信息是否放置在设备上
	public static final int IDCARD_NOT_FOUND = -4;
	// -5 服务器处理异常 
	public static final int SERVER_ERROR = -5;
	// -6 阅读器异常错误
	public static final int READER_ERROR = -6;
	// -7 出现错误需要重试
	public static final int SOMETHING_WRONG_NEED_RETRY = -7;
	// -8 读取身份证信息失败
	public static final int READ_IDCARD_INFO_ERROR = -8;
	// -9 无法与服务器建立连接
	public static final int READ_IDCARD_CANNOT_CONNECT_TO_SERVER = -9;
	// -10 与服务器建立连接超时
	public static final int CONNET_TO_SERVER_TIMEOUT = -10;
	// -11 与服务器建立连接失败
	public static final int CONNECT_TO_SERVER_ERROR = -11;
	// -12 服务器繁忙，请稍候重试
	public static final int SERVER_BUSY_ERROR = -12;

	// 透传相关错误
	// -13 打开透传失败
	public static final int UART_PASSTHOUGH_OPEN_ERROR = -13;
	// -14 关闭透传失败
	public static final int UART_PASSTHOUGH_CLOSE_ERROR = -14;
	// -13 获取服务器KEY失败
	public static final int SERVER_KEY_GET_ERROR = -13;
	// -14上传服务器处理结果错误
	public static final int SERVER_RESULT_UPLOAD_ERROR = -14;

	/**
	 * Thirteen entries, one per ERROR_NUM slot: code -3 gives index 3, the network message.
	 */
	public static final String[] ERROR_DESC = { "成功", "没有找到阅读器设备", "不允许阅读器设备匹配多部手机", "网络异常，请检查当前网络状况",
			"请检查证件信息是否放置在设备上", "服务器处理异常", "阅读器异常错误", "出现错误需要重试", "打开身份证错误", "无法连接服务器", "服务器连接超时",
			"服务器连接失败", "服务器繁处理繁忙" };

	/**
	 * Twelve entries and no success entry; the first ones follow the failure codes from -1 in
	 * order, so code -1 sits at index 0.
	 */
	public static final String[] ERROR_TIP = { "阅读器连接失败，证件信息获取失败，请勿销售", "阅读器繁忙，证件信息获取失败，请勿销售",
			"网络异常，证件信息获取失败，请勿销售", "读取失败，证件信息获取失败，请勿销售", "服务器处理失败。证件信息获取失败，请勿销售",
			"阅读器错误。证件信息获取失败，请勿销售", "读取失败。证件信息获取失败，请勿销售", "取失败。证件信息获取失败，请勿销售",
			"服务器处理失败。证件信息获取失败，请勿销售", "服务器连接超时。证件信息获取失败，请勿销售", "服务器处理失败。证件信息获取失败，请勿销售",
			"服务器繁忙。证件信息获取失败，请勿销售" };

	// 返回码列表，与服务器错误码对应
	public static final int[] ERROR_NUM = { READ_IDCARD_SUCC,
			READER_NOT_FOUND_INDEX, READER_ONLY_MATCH_ONE_PHONE,
			NETWORK_UNAVAILABLE, IDCARD_NOT_FOUND, SERVER_ERROR, READER_ERROR,
			SOMETHING_WRONG_NEED_RETRY, READ_IDCARD_INFO_ERROR,
			READ_IDCARD_CANNOT_CONNECT_TO_SERVER, CONNET_TO_SERVER_TIMEOUT,
			CONNECT_TO_SERVER_ERROR, SERVER_BUSY_ERROR };
	/**
	 * Twelve strings, one fewer than ERROR_NUM.
	 */
	public static final String[] ERROR_CODE = { "40001", "40002", "40003",
			"40004", "40005", "40006", "40007", "40008", "40009", "400010",
			"400011", "400012" };

}
