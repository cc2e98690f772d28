/*
 * Per-order bridge between a payment backend and the caller's result callback. requestPay sends
 * the order's parameters, together with app and account ids, to PaymentManager and hands the
 * server reply to a ServerCallback. onError reports failures to the caller and releases both this
 * listener's request lock and PayManager's paying flag.
 */
package app.payment;

import app.account.AccountManager;
import app.pay.order.InternalPayInfo;
import app.pay.order.PaymentManager;
import sdk.core.SdkCore;

import com.meta.android.mpg.payment.callback.PayResultCallback;

import java.util.HashMap;
import java.util.Map;

import pay.order.callback.PayCallback;
import pay.order.callback.PayApi;

class PayListener implements PayApi {

    final PayManager manager;
    final InternalPayInfo payInfo;
    final PayResultCallback callback;
    /**
     * True while a parameter request is pending; it is set in requestPay and cleared by onError or
     * by the ServerCallback.
     */
    boolean requesting;

    PayListener(PayManager manager, InternalPayInfo payInfo, PayResultCallback
            callback) {
        this.manager = manager;
        this.payInfo = payInfo;
        this.callback = callback;
        requesting = false;
    }

    @Override
    public void requestPay(String gameName, String productCode, int orderAmount, int price,
                           int paymentType,
                           String proType, PayCallback payCallback) {

        // Repeated calls while a request is in flight are dropped, and payCallback is not
        // notified.
        if(requesting) {
            return;
        }
        requesting = true;

        Map<String, Object> map = new HashMap<>();
        map.put("appKey", SdkCore.getInstance().getAppId());

        map.put("cpUid", AccountManager.getInstance().getUuid());
        map.put("cpSid", AccountManager.getInstance().getSessionId());

        map.put("productName", gameName);
        map.put("productCode", productCode);
        // Numeric fields are sent as strings, so an orderAmount of 3 becomes "3".
        map.put("productCount", String.valueOf(orderAmount));
        map.put("payAmount", String.valueOf(price));
        map.put("payType", String.valueOf(paymentType));
        map.put("cpOrderId", payInfo.getCpOrderId());
        map.put("voucherId", proType);
        map.put("cpExtra", payInfo.getCpExtra());
        PaymentManager.getInstance().requestPayParams(
                map,
                new ServerCallback(this,payCallback)
        );
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onPayResult(errorCode, errorMsg);
        }
        requesting = false;
        manager.paying = false;
    }
}
