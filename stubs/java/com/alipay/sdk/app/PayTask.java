// Stand-in for the Alipay Android SDK's PayTask (com.alipay.sdk.app.PayTask), which is not
// available here. Billing is a stand-in: every payment answers that the order was not paid
// (status 6001, the user left without paying), with no error and nothing shown.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Runs on the caller's (background) thread and returns at once: resultStatus "6001",
     * memo "unpaid", result "".
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "unpaid");
        result.put("result", "");
        return result;
    }
}
