/*
 * Polls an order's state through PayOrderRepository on the main-thread handler. Polling stops when
 * the order is shipped, when five queries have run, or when a query fails, and then
 * PollCallback.onFinished is called. startPolling stores the order code and callback and posts the
 * first query one second later. Each run of the shared Runnable raises retryCount before querying,
 * and a not-yet-shipped result reposts the same Runnable.
 */
package app.pay.order;

import b.b.a.a.d.order.PayStatus;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class OrderStatusPoller {
    private PayOrderRepository api;
    private PollCallback callback;
    private Runnable pollRunnable;
    private int retryCount;
    private String orderCode;

    public OrderStatusPoller() {
        this.api = new PayOrderRepository();
        this.retryCount = 0;
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                retryCount++;
                queryOrderState();
            }
        };
    }

    private void queryOrderState() {
        api.getOrderDetail(orderCode, new ResultCallback<PayStatus>() {
            @Override
            public void onSuccess(PayStatus orderStatus) {
                // Parsed as (status shipped) || retryCount >= 5; because retryCount is raised
                // before each query, the fifth query ends polling whatever its answer.
                if (orderStatus != null && orderStatus.shipped || retryCount >= 5) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                } else {
                    MainThreadHandler.getInstance().postDelayed(pollRunnable, 1000L);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.warn("queryRechargeStatus failed,code:%d,message:%s", code, msg);
                // A failed query ends polling after 800 ms instead of retrying.
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                }, 800L);
            }
        });
    }

    public void startPolling(String orderCode, PollCallback callback) {
        this.callback = callback;
        this.orderCode = orderCode;
        MainThreadHandler.getInstance().postDelayed(pollRunnable, 1000L);
    }

    public interface PollCallback {
        void onFinished();
    }
}
