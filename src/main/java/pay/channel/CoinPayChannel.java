/*
 * Channel that starts no payment itself: pay() registers a listener with PaymentManager and
 * reports success with code 0 each time coin info is delivered; the activity and the order are
 * unused.
 */
package pay.channel;

import android.app.Activity;

import app.data.model.PayProductInfo;
import app.pay.order.PaymentManager;
import b.b.a.a.d.coin.CoinPurchaseFlow;

import pay.order.model.PayOrderResponse;

public class CoinPayChannel implements PayChannel {

    private CoinPayChannel() {
    }

    public static CoinPayChannel getInstance() {
        return CoinPayChannel.SingletonHolder.instance;
    }


    @Override
    public void release() {
        //不用管
    }

    @Override
    public void pay(final Activity activity, PayOrderResponse payOrderResponse, final PayCallback callback) {
        PaymentManager.getInstance().addChannelListener(new CoinPurchaseFlow.OnCoinInfoListener() {
            @Override
            public void onCoinInfo(PayProductInfo payProductInfo) {
                // With a null callback the listener does nothing.
                if (callback != null) {
                    callback.onResult(true, 0, "乐币支付成功");
                }

            }
        });


    }

    private static class SingletonHolder {
        private static final CoinPayChannel instance = new CoinPayChannel();
    }
}
