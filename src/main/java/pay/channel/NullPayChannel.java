/*
 * Fallback for unknown channel codes: both methods do nothing and the callback is never called.
 */
package pay.channel;

import android.app.Activity;

import pay.order.model.PayOrderResponse;

class NullPayChannel implements PayChannel {
    @Override
    public void release() {
        //不用释放
    }

    @Override
    public void pay(Activity activity, PayOrderResponse payOrderResponse, PayCallback callback) {
        //不用做任何事
    }
}
