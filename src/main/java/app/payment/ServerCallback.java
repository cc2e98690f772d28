/*
 * Receives the server's reply to a payment-parameter request, hands it onward, and clears the
 * PayListener's request lock in either case.
 */
package app.payment;

import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.Map;

import pay.order.callback.PayCallback;

class ServerCallback implements ResultCallback<Map<String, String>> {

    final PayListener listener;
    final PayCallback payCallback;

    ServerCallback(PayListener listener, PayCallback payCallback) {
        this.listener = listener;
        this.payCallback = payCallback;
    }

    @Override
    public void onSuccess(Map<String, String> result) {
        payCallback.onSuccess(result);
        listener.requesting = false;
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures go through onError with code 8, which also reports to the caller and clears
        // PayManager's paying flag.
        listener.onError(8, msg);
        listener.requesting = false;
    }
}
