/*
 * Pay backend that checks an order's product code, name, price and listener, then hands the order
 * to PaymentManager to query and pay. If any check fails, it shows an error toast and reports code
 * 8 to the listener. Payment results that arrive through onPayBack are ignored here.
 */
package app.payment;

import android.app.Activity;
import android.text.TextUtils;

import app.pay.order.InternalPayInfo;
import app.pay.order.PaymentManager;
import app.util3.Logger;
import app.util3.ToastUtil;

import com.meta.android.mpg.foundation.internal.ResourceUtil;


final class ExternalPayApiImpl implements PayApi {

    @Override
    public void pay(Activity activity,
                    InternalPayInfo payInfo,
                    pay.order.callback.PayApi listener) {
        Logger.log("ExternalPayApiImpl pay", activity, payInfo, listener);

        // All four conditions must hold, and a price of zero or less counts as invalid.
        if (!TextUtils.isEmpty(payInfo.getProductCode())
                && !TextUtils.isEmpty(payInfo.getProductName())
                && payInfo.getFinalPrice() > 0
                && listener != null) {
            PaymentManager.getInstance().queryAndPay(activity, payInfo, listener);
        } else {
            ToastUtil.showDefault(ResourceUtil.getString("mpg_params_error"));
            if (listener != null) {
                listener.onError(8, "pay fail");
            }
        }
    }

    @Override
    public void onPayBack(boolean successed, boolean isCloseActivityAction, String msg) {
    }

}
