// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). Payment is the service's part and is not
// reachable here, so every order is answered as unpaid (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return the result map with resultStatus "6001" (not paid), an empty result and a memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "the payment service is not available here");
        return result;
    }
}
