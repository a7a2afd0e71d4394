// Stand-in for Alipay's authorisation SDK (sign-in service, not served): answers not authorised, the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    /** resultStatus of the answer: 6001, the user cancelled; only a test's own call sets another (9000 authorised). */
    public static String resultStatus = "6001";

    public AuthTask(Activity activity) {
    }

    /** Asks the user to authorise; the answer's resultStatus tells the outcome. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
