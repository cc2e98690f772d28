/*
 * Drives the payment flow as a process-wide singleton. It asks the repository which pay ways are
 * offered and opens the pay panel; once the user pays, it creates the order, fetches the channel
 * pay parameters and launches the chosen channel's payment, reporting each outcome through
 * PaymentCallback. The steps chain through asynchronous ResultCallbacks, so each one starts only
 * inside the previous step's onSuccess, and any failure goes straight to onPayError. Missing data
 * detected locally is reported with code 1099.
 */
package app.pay.order;

import android.app.Activity;
import android.text.TextUtils;

import b.b.a.a.d.coin.CoinPurchaseFlow;
import app.coupon.Coupon;
import app.data.model.PayProductInfo;
import app.http.JsonResponseCallback;
import app.lifecycle.ActivityTracker;
import b.b.a.a.d.order.OrderInfo;
import app.pay.panel.PayPanelView;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import pay.channel.PayCallback;
import pay.channel.PayChannel;
import pay.channel.PayChannelRegistry;
import pay.order.callback.PayApi;
import pay.order.model.PayOrderResponse;

import java.util.List;
import java.util.Map;

public class PaymentManager {
    private final PayOrderRepository repository = new PayOrderRepository();
    private final CoinPurchaseFlow channelManager = new CoinPurchaseFlow();

    private PaymentManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final PaymentManager instance = new PaymentManager();
    }

    public static PaymentManager getInstance() {
        return InstanceHolder.instance;
    }

    public void queryAndPay(final Activity activity, final InternalPayInfo order, final PayApi callback) {
        repository.getPayWays(new ResultCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> list) {
                dispatchPayChannel(activity, order, callback, list);
            }

            @Override
            public void onFailure(int code, String msg) {
                // callback is used here without a null check, so queryAndPay needs a non-null
                // callback.
                callback.onError(code, msg);
            }
        });
    }

    private void dispatchPayChannel(Activity activity, InternalPayInfo order, PayApi callback, List<Integer> list) {
        // A null list ends the flow silently: neither the panel nor the callback is invoked.
        if (list != null) {
            // When way 32 is offered, coin info is loaded first and passed to the panel; otherwise
            // the panel opens with null info.
            if (list.contains(32)) {
                payWithChannelList(activity, order, callback);
            } else {
                PayPanelView.showPanel(activity, order, null, callback);
            }
        }
    }

    /**
     * Both notify helpers drop the event when callback is null, so every PaymentCallback argument
     * in this class may be null.
     */
    private void notifyError(PaymentCallback callback, int code, String message) {
        if (callback != null) {
            callback.onPayError(code, message);
        }
    }

    private void notifySuccess(PaymentCallback callback, String orderCode, int payAmount) {
        if (callback != null) {
            callback.onPaySuccess(orderCode, payAmount);
        }
    }

    private void payWithChannelList(final Activity activity, final InternalPayInfo order, final PayApi callback) {
        channelManager.startOrderFlow(order, new CoinPurchaseFlow.OnCoinInfoListener() {
            @Override
            public void onCoinInfo(PayProductInfo info) {
                PayPanelView.showPanel(activity, order, info, callback);
            }
        });
    }

    public void addChannelListener(CoinPurchaseFlow.OnCoinInfoListener listener) {
        // Despite its name, this starts a balance flow on the shared CoinPurchaseFlow and passes
        // the listener to it.
        channelManager.startBalanceFlow(listener);
    }

    public void payOrder(final InternalPayInfo pay, final int payChannel,
                         Coupon coupon, final PaymentCallback callback) {

        createOrder(pay, coupon, new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo payOrderBean) {
                if (payOrderBean != null) {
                    // An order that has a code and costs 0 is reported as paid with amount 0, and
                    // no channel is launched. A zero amount with an empty code still goes to the
                    // channel step.
                    if (!TextUtils.isEmpty(payOrderBean.orderCode) && payOrderBean.payAmount == 0) {
                        String orderCode = payOrderBean.orderCode;
                        notifySuccess(callback, orderCode, 0);
                    } else {
                        createOrderAndPay(payChannel, payOrderBean, callback);
                    }
                } else {
                    // 1099 is the code this class uses for every locally detected null result.
                    notifyError(callback, 1099, "take order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyError(callback, code, msg);
            }
        });
    }

    //1,下单
    public void createOrder(InternalPayInfo pay, Coupon coupon, ResultCallback<OrderInfo> callback) {
        repository.createPayOrder(pay, coupon, callback);
    }

    public void createSelfOrder(final MemberParam memberParam, final PaymentCallback callback) {
        repository.createMemberOrder(memberParam, new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo payOrderBean) {
                if (payOrderBean != null) {
                    // Member orders have no zero-amount shortcut, and their channel comes from
                    // memberParam.
                    createOrderAndPay(memberParam.payChannel, payOrderBean, callback);
                } else {
                    notifyError(callback, 1099, "create self order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyError(callback, code, msg);
            }
        });
    }

    public void queryOrderPaid(String orderCode, ResultCallback<Boolean> callback) {
        repository.queryOrderPaid(orderCode, callback);
    }

    public void checkRealName(String name, String idCard, ResultCallback<Boolean> callback) {
        repository.checkRealName(name, idCard, callback);
    }

    //2,下单成功之后获取渠道支付参数
    private void createOrderAndPay(final int payChannel, final OrderInfo payOrderBean, final PaymentCallback callback) {
        repository.createChannelOrder(payChannel, payOrderBean, new ResultCallback<PayOrderResponse>() {
            @Override
            public void onSuccess(PayOrderResponse channelPayParam) {
                if (channelPayParam != null) {
                    // payAmount is taken from the created order, not from the channel response,
                    // and it is the amount onPaySuccess reports.
                    launchChannelPay(payChannel, payOrderBean.payAmount, channelPayParam, callback);
                } else {
                    notifyError(callback, 1099, "prepare pay channelPayParam is null");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyError(callback, code, msg);
            }
        });
    }

    //3，调起渠道支付
    private void launchChannelPay(int payChannel, final int payAmount, final PayOrderResponse orderResponse, final PaymentCallback callback) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // The channel needs a foreground activity; without one the flow stops with error 1099
        // before any channel is looked up.
        if (activity == null) {
            notifyError(callback, 1099, "current activity is null");
            return;
        }
        PayChannel channel = PayChannelRegistry.getChannel(payChannel);
        channel.pay(activity, orderResponse, new PayCallback() {
            @Override
            public void onResult(boolean success, int code, String message) {
                if (success) {
                    notifySuccess(callback, orderResponse.orderCode, payAmount);
                } else {
                    notifyError(callback, code, message);
                }
            }
        });
        // onPayChannelSelected runs after channel.pay returns, so a channel that reports its
        // result synchronously delivers onPaySuccess or onPayError before this call.
        if (callback != null) {
            callback.onPayChannelSelected(channel, orderResponse.orderCode);
        }
    }

    public void requestPayParams(Map<String, Object> params, final ResultCallback<Map<String, String>> callback) {
        repository.signOrder(params, new JsonResponseCallback<ResponseResult<Map<String, String>>>() {

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Map<String, String>> mapResponseResult) {
                // With a null callback the signed result is simply discarded.
                if (callback == null) {
                    return;
                }
                // A transport success can still carry a business failure; isSuccess decides
                // whether the data or the server's code and message are delivered.
                if (mapResponseResult.isSuccess()) {
                    callback.onSuccess(mapResponseResult.data);
                } else {
                    callback.onFailure(mapResponseResult.code, mapResponseResult.message);
                }
            }
        });
    }

    public interface PaymentCallback {

        void onPayChannelSelected(PayChannel channel, String orderCode);

        void onPaySuccess(String orderCode, int payAmount);

        void onPayError(int code, String message);
    }
}
