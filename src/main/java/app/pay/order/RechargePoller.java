/*
 * Polls whether a recharge order is paid, using delays supplied by the server, and when polling
 * ends it refreshes the coin balance before calling RechargeCallback.onFinished. start loads the
 * interval config and schedules the first poll. Each poll either reposts itself one second later
 * or finishes, and retryCount is shared between scheduling and the five-poll cap.
 */
package app.pay.order;

import b.b.a.a.d.coin.CoinPurchaseFlow;
import app.data.model.PayProductInfo;
import b.b.a.a.d.order.PayResultIntervals;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

public class RechargePoller {
    private PayOrderRepository api;
    private CoinPurchaseFlow channelManager;
    private RechargeCallback callback;
    private Runnable pollRunnable;
    private String orderCode;
    /**
     * Delays in seconds, indexed by retryCount; null when the config request failed.
     */
    private List<Integer> retryDelays;
    private int retryCount;

    public RechargePoller() {
        api = new PayOrderRepository();
        channelManager = new CoinPurchaseFlow();
        retryCount = 0;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                retryCount++;
                pollStatus();
            }
        };
    }

    public void start(String orderCode, RechargeCallback callback) {
        this.callback = callback;
        this.orderCode = orderCode;
        api.getPayInfo(new ResultCallback<PayResultIntervals>() {
            @Override
            public void onSuccess(PayResultIntervals intervals) {
                RechargePoller.this.retryDelays = intervals.pullPayResultIntevals;
                scheduleNextPoll();
            }

            @Override
            public void onFailure(int code, String msg) {
                // If the config request fails, polling still starts, using the one-second default.
                scheduleNextPoll();
            }
        });
    }

    private void scheduleNextPoll() {
        int configSize = retryDelays == null ? 0 : retryDelays.size();
        // Example: delays [3, 5] with retryCount 0 give 3000 ms; with no config, or an index past
        // the end of the list, the delay is 1000 ms. Only the first poll is scheduled here,
        // because later polls are reposted directly at 1000 ms.
        long delayMs = retryCount < configSize ? (retryDelays.get(retryCount) * 1000) : 1000L;
        MainThreadHandler.getInstance().postDelayed(pollRunnable, delayMs);
    }

    private void pollStatus() {
        // The result of the repository's cancelOrder is read as the paid flag.
        api.cancelOrder(orderCode, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paid) {
                // paid is a Boolean, so the null check guards the unboxing; a true result or the
                // fifth poll finishes polling.
                if (paid != null && paid || retryCount >= 5) {
                    notifyFinished();
                } else {
                    MainThreadHandler.getInstance().postDelayed(pollRunnable, 1000L);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Unlike the success path, a failed query finishes without the balance refresh
                // done in notifyFinished.
                Logger.warn("queryRechargeStatus failed,code:%d,message:%s", code, msg);
                //请求失败时，延迟0.8s后结束轮询
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (RechargePoller.this.callback != null) {
                            RechargePoller.this.callback.onFinished();
                        }
                    }
                }, 800L);
            }
        });
    }

    private void notifyFinished() {
        // onFinished is called only once the balance flow delivers coin info; if it never does,
        // the callback never fires.
        channelManager.startBalanceFlow(new CoinPurchaseFlow.OnCoinInfoListener() {
            @Override
            public void onCoinInfo(PayProductInfo info) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    public interface RechargeCallback {
        void onFinished();
    }
}
