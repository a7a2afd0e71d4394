// Stand-in for Alipay's payment SDK (payment service, not served): answers unpaid, the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** resultStatus of the answer: 6001, the user cancelled; only a test's own call sets another (9000 paid). */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Pays the order; the answer's resultStatus tells the outcome. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
