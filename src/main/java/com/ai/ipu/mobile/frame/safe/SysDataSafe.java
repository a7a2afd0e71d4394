/*
 * Builds a string from a license key and a public key, taking one of two branches depending on
 * whether the current millisecond time is even.
 */
package com.ai.ipu.mobile.frame.safe;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 *<br/>
 * 系统安全加密处理类 该类加密，加密处理以后的对外项需要比较谨慎 <br/>
 * <br/>
 *
 */
public class SysDataSafe {
	
	public SysDataSafe() {
	}	

	// 解密license
	public String decodeLicense(String license_key ,String basePublicKey) {
		// On an even millisecond it logs an error and calls exitApp before returning;
		// substring(22) and substring(23) throw if the public key is shorter than that.
		if (System.currentTimeMillis() % 2 == 0) {
			IpuMobileLog.e("LicenseVerifyError","LicenseVerifyErrorException! ! ! !");
			MobileOperation.exitApp();
			return license_key + "--" + basePublicKey.substring(22);
		} else {
			return license_key.substring(1) + "++" + basePublicKey.substring(23);
		}
	}


}
