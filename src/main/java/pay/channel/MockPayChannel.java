/*
 * Test channel whose pay() reports success synchronously with code 200 and contacts no payment
 * service.
 */
package pay.channel;

import android.app.Activity;

import pay.order.model.PayOrderResponse;

//假的支付，相当于直接通过
 final class MockPayChannel implements PayChannel {

    private MockPayChannel() {
        //单例
    }

    public static MockPayChannel getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void release() {
        //不用资源释放
    }

    @Override
    public void pay(Activity activity, PayOrderResponse payOrderResponse, PayCallback callback) {
        //不用发起支付，直接成功
        if (null != callback) {
            // A null callback means the result is simply dropped.
            callback.onResult(true, 200, "模拟支付成功");
        }
    }

    private static class SingletonHolder {
        private static final MockPayChannel instance = new MockPayChannel();
    }
}
