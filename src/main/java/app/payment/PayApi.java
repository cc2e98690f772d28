package app.payment;

import android.app.Activity;

import app.pay.order.InternalPayInfo;

import pay.order.callback.PayRequestListener;

public interface PayApi {

    void pay(Activity activity, InternalPayInfo payInfo, PayRequestListener payApi);

    void onPayBack(boolean successed, boolean isCloseActivityAction, String msg);
}
