/*
 * Gathers an order's price calculation and the user's coin balance from asynchronous requests, and
 * reports to a listener once the expected number of replies has arrived. Each start method resets
 * the reply counter, sets how many replies to wait for and stores the listener before firing its
 * requests. Every callback, success or error, bumps the shared counter, and the listener is called
 * once and then dropped.
 */
package b.b.a.a.d.coin;

import app.http.JsonResponseCallback;
import app.data.model.LeCoinInfo;
import app.data.model.PayProductInfo;
import app.pay.order.InternalPayInfo;
import app.pay.order.PayChannelCache;

import com.meta.android.mpg.shared.data.model.ResponseResult;

public class CoinPurchaseFlow {

    private PayProductInfo coinInfo;
    private LeCoinService service = new LeCoinService();
    /**
     * Replies received in the current flow; errors count as replies, so the listener is still
     * reached when a request fails.
     */
    private int attempts = 0;
    /**
     * Replies to wait for: 2 in the order flow (calculation plus balance), 1 in the balance-only
     * flow.
     */
    private int requiredAttempts = 2;
    private OnCoinInfoListener listener;

    private void onAttemptDone() {
        attempts++;
        notifyIfReady();
    }

    private void fetchOrderInfo(InternalPayInfo payInfo) {
        service.fetchOrderCalc(
                payInfo,
                new JsonResponseCallback<ResponseResult<PayProductInfo>>() {
                    @Override
                    public void onError(int code, String message) {
                        onAttemptDone();
                    }

                    @Override
                    public void onSuccess(ResponseResult<PayProductInfo> response) {
                        if (response != null && response.data != null) {
                            // A reply without data keeps the earlier coinInfo, and neither start
                            // method resets it, so the listener may receive a value from an
                            // earlier flow, or null.
                            coinInfo = response.data;
                        }
                        onAttemptDone();
                    }
                });
    }

    private void notifyIfReady() {
        // The check is an exact match, so in the order flow the first reply makes 1 and returns,
        // and the second makes 2 and notifies.
        if (attempts != requiredAttempts || listener == null) {
            return;
        }
        listener.onCoinInfo(coinInfo);
        // Clearing the listener makes delivery one-shot, because any later reply finds it null and
        // returns.
        listener = null;
    }

    private void fetchCoinBalance() {
        service.fetchBalance(new JsonResponseCallback<ResponseResult<LeCoinInfo>>() {
            @Override
            public void onError(int code, String message) {
                onAttemptDone();
            }

            @Override
            public void onSuccess(ResponseResult<LeCoinInfo> response) {
                if (response != null && response.data != null) {
                    // The balance goes into the shared PayChannelCache, not to the listener, which
                    // only ever receives coinInfo.
                    PayChannelCache.getInstance().leCoinInfo = response.data;
                }
                onAttemptDone();
            }
        });
    }

    public void startOrderFlow(InternalPayInfo payInfo, OnCoinInfoListener listener) {
        this.attempts = 0;
        this.requiredAttempts = 2;
        this.listener = listener;
        fetchOrderInfo(payInfo);
        fetchCoinBalance();
    }

    public void startBalanceFlow(OnCoinInfoListener listener) {
        this.attempts = 0;
        this.requiredAttempts = 1;
        this.listener = listener;
        fetchCoinBalance();
    }

    public static interface OnCoinInfoListener {
        void onCoinInfo(PayProductInfo info);
    }
}
