/*
 * Contract for starting a payment with product, coupon, amounts, callback URL and callback, and
 * for reporting errors.
 */
package pay.order.callback;

public interface PayApi {

    void requestPay(String productId, String couponid, int price, int minus, int pointcount, String clientCallbackUrl, PayCallback payCallback);

    void onError(int code, String msg);
}
