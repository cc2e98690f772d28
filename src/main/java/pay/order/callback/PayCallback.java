/*
 * Callback that receives the payment parameter map when a pay request succeeds.
 */
package pay.order.callback;

import java.util.Map;

public interface PayCallback {

    /**
     * 请求成功回调
     */
    void onSuccess(Map<String, String> payParams);
}
