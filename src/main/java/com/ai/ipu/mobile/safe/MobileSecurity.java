/*
 * Fetches the resource key from the server with a POST of action getResKey, and decrypts encrypted
 * resource text with DES. decryptReader reads the whole reader, closes it, and decrypts with
 * TemplateManager's key, so that key must be set before any encrypted resource is read.
 */
package com.ai.ipu.mobile.safe;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ailk.common.data.impl.DataMap;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源安全：向服务端取资源密钥，解密加密的资源文件
 */
public class MobileSecurity {

	/**
	 * 从服务端取资源密钥，没有时返回null
	 */
	public static String getResKey() throws Exception {
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "getResKey");
		String encode = MobileConfig.getInstance().getEncode();
		String postData = HttpTool.urlEncode(HttpTool.toQueryString(param), encode);
		String result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), postData, "POST");
		String resKey = new DataMap(result).getString("resKey");
		// A missing and an empty resKey both map to null.
		return resKey == null || resKey.length() == 0 ? null : resKey;
	}

	/**
	 * 读出全部内容，用资源密钥解密
	 */
	public static String decryptReader(Reader reader) throws Exception {
		StringBuilder text = new StringBuilder();
		char[] buff = new char[1024];
		try {
			int len;
			while ((len = reader.read(buff)) != -1) {
				text.append(buff, 0, len);
			}
		} finally {
			// The reader is closed even when reading fails.
			reader.close();
		}
		return DES.decryptString(TemplateManager.getResKey(), text.toString());
	}
}
