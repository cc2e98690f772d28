/*
 * Contract every payment channel implements: start a payment and release its resources.
 */
package pay.channel;

import android.app.Activity;

import pay.order.model.PayOrderResponse;

//各个支付渠道都要实现的接口
public interface PayChannel {
    void release();
    void pay(Activity activity, PayOrderResponse payOrderResponse, PayCallback callback);
}
