/*
 * Contract for a payment backend: pay starts an order, and onPayBack receives the result that is
 * reported back later.
 */
package app.payment;

import android.app.Activity;

import app.pay.order.InternalPayInfo;


public interface PayApi {

    void pay(Activity activity, InternalPayInfo payInfo, pay.order.callback.PayApi payApi);

    void onPayBack(boolean successed, boolean isCloseActivityAction, String msg);
}
