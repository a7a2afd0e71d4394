/*
 * Joins a stored license string and a public-key string into one result, choosing between two
 * fixed joins by the parity of the millisecond clock; the even branch also ends the app.
 */
package com.sylaza.mobile.frame.safe;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 * 系统数据加密解密
 *
 */
public class SysDataSafe {
    /**
     * 
     * @description   解密app内部存储的license数据
     * @param serverKey     license数据
     * @param clientKey     公钥
     */
    public String decodeLicense(String serverKey,
            String clientKey) {
        String result = "";
        // On an even millisecond it logs, asks MobileOperation to exit, and still builds and
        // returns a result.
        if (System.currentTimeMillis() % 2 == 0) {
            IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
            MobileOperation.exitApp();
            // clientKey needs at least 22 characters here, or substring throws.
            result = serverKey + "--" + clientKey.substring(22);
        } else {
            // Needs a non-empty serverKey and a clientKey of at least 23 characters; serverKey
            // "abc" contributes "bc".
            result = serverKey.substring(1) + "++" + clientKey.substring(23);
        }
        return result;
    }
}
