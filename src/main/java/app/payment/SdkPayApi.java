/*
 * Payment backend that routes orders and their results through the PayReceiver singleton.
 */
package app.payment;

import android.app.Activity;

import app.pay.PayReceiver;
import app.pay.order.InternalPayInfo;
import app.util3.Logger;


final class SdkPayApi implements PayApi {

    private final static String tag = "gafsgg";

    @Override
    public void pay(Activity activity, InternalPayInfo payInfo, pay.order.callback.PayApi payApi) {
        // Registration with the current activity happens on every pay, before the order is passed
        // on.
        PayReceiver.getInstance().register(activity);
        PayReceiver.getInstance().pay(activity, payInfo, payApi);
    }

    @Override
    public void onPayBack(boolean successed, boolean isCloseActivityAction, String msg) {
        PayReceiver.getInstance().onPayBack(successed,isCloseActivityAction,msg);
        Logger.log(tag,"payBack");
    }
}
