/*
 * Entry point for payments. pay rejects a new order while another is in progress, then validates
 * it, lazily builds a guarded backend and passes that backend a PayListener that later clears the
 * paying flag. onPayBack relays results to that same backend.
 */
package app.payment;

import android.app.Activity;
import android.text.TextUtils;

import app.gardero.SdkLocator;
import app.pay.order.InternalPayInfo;
import app.util3.StringUtil;

import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;

public class PayManager {

    private volatile static PayManager instance;
    private PayApi payApi;
    /**
     * Set just before a backend is invoked and cleared by PayListener.onError, which is why it is
     * package-visible.
     */
    boolean paying = false;

    private PayManager() {

    }

    /**
     * The backend is chosen once, on the first pay, and kept for the life of the instance.
     */
    private static PayApi createPayApi() {
        PayApi api = SdkLocator.getHelper().isEnabled() ? new
                SdkPayApi() : new
                ExternalPayApiImpl();
        return GuardedPayApi.wrap(api);
    }

    /**
     * Returns the name of the first invalid field in check order, or an empty string when all
     * checks pass. For example, a set product code with an empty cpOrderId yields "cpOrderId", and
     * a price of 0 yields "price".
     */
    private String validatePayInfo(PayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.getProductCode())) {
            return "productCode";
        } else if (TextUtils.isEmpty(payInfo.getCpOrderId())) {
            return "cpOrderId";
        } else if (payInfo.getPrice() <= 0) {
            return "price";
        } else if (TextUtils.isEmpty(payInfo.getProductName())) {
            return "productName";
        }
        return "";
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay(Activity activity, PayInfo payInfo, PayResultCallback callback) {
        if (paying) {
            callback.onPayResult(12, "Another order is being paid.");
            return;
        }
        String emptyParam = validatePayInfo(payInfo);
        if (!TextUtils.isEmpty(emptyParam)) {
            callback.onPayResult(8, emptyParam + " is empty");
            return;
        }
        EventTracker.reportPayInvoke(payInfo.getCpOrderId(), payInfo.getPrice());
        if (payApi == null) {
            payApi = createPayApi();
        }

        InternalPayInfo internalPayInfo = new InternalPayInfo(payInfo);

        paying = true;
        payApi.pay(activity, internalPayInfo, new PayListener(this, internalPayInfo, callback));
    }

    public void onPayBack(boolean successed, boolean isCloseActivityAction, String msg) {
        if (payApi != null)
            payApi.onPayBack(successed, isCloseActivityAction, StringUtil.normalize(msg));
    }
}
