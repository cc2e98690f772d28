package com.meta.android.mpg.payment.callback;

/**
 * Result of PayManager.pay: code 0 is success; 8 fail, 9 timeout, 10 cancel, 6 not initialized,
 * 11 not logged in, 12 another payment running.
 */
public interface PayResultCallback {
    void onPayResult(int code, String message);
}
