/*
 * Drives a payment for the panel: the view binds product and order, loads coupons, then calls
 * checkBalance with the chosen channel code. Code 32 compares the coin cost with the cached
 * balance and asks the view either to confirm or to open the service page; other codes go straight
 * to startPay. startPay checks availability and the paying flag before createOrder hands the order
 * to PaymentManager. Its callbacks store the order id and pending task and end in notifyPayResult,
 * which clears paying, tells the view, sends tracking and then calls onPayFinished.
 */
package app.pay.panel;

import b.b.a.a.d.coin.CoinPurchaseFlow;
import app.coupon.Coupon;
import app.data.model.LeCoinInfo;
import app.data.model.PayProductInfo;
import app.payment.EventTracker;
import app.pay.order.InternalPayInfo;
import app.pay.order.PayChannelCache;
import app.pay.order.PayChannelUtils;
import app.pay.order.PayOrderRepository;
import app.pay.order.PaymentManager;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.AppContext;
import app.util3.BrowserLauncher;
import app.util3.CacheStore;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import pay.channel.PayChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付面板Presenter
 */
public class PayPresenter extends BasePresenter<PayView> implements MvpView {

    private PayOrderRepository orderRepository = new PayOrderRepository();// 用于获取优惠券

    /**
     * reportPayStart runs before payOrder, so it sends whatever id is held then, which is "" on
     * the first attempt.
     */
    private String orderId;

    /**
     * Set by startPay and cleared by notifyPayResult or cancelPending; while true, it blocks
     * another startPay.
     */
    private boolean paying = false;

    /**
     * Code of the current attempt; it picks the coin reports when 32 and is sent as text
     * otherwise.
     */
    private int payChannel;

    PayChannel pendingTask;// 当前支付任务

    private PayProductInfo productInfo;// 产品信息

    private InternalPayInfo payItem;// 订单实例

    public ArrayList<Coupon> coupons = new ArrayList<>();// 优惠券列表

    public Coupon selectedCoupon;// 当前选中的优惠券

    public PayPresenter(PayView view) {
        super(view);
        new CoinPurchaseFlow();
        orderId = "";
    }

    // 通知支付结果
    private void notifyPayResult(int result, String message) {
        // Cleared before the view callbacks, so startPay can run again from within them.
        paying = false;
        if (result == 0) {
            if (view != null) {
                view.onPaySuccess();
            }
            reportOrder();
        } else {
            if(view != null) {
                view.onPayFailed(result, message);
            }
            // Failures are always tracked with code 8, whatever result was passed in.
            reportPayFailure(8, message);
        }
        // Runs after both success and failure, once the result callback has fired.
        if (view != null) {
            view.onPayFinished();
        }
    }

    // 根据成功与否设置支付结果
    private void notifyPayOutcome(boolean success, String errorMsg) {
        // Example: false with "timeout" becomes notifyPayResult(8, "timeout").
        notifyPayResult(
                success ? 0 : 8,
                success ? "success" : errorMsg);
    }

    // 上报订单
    private void reportOrder() {
        int finalPrice = payItem != null ? payItem.getFinalPrice() : 0;
        // Code 32 uses the coin success report; other codes send the channel, price, coupon id and
        // the discount cast to int.
        if (payChannel == 32) {
            EventTracker.reportLeCoinPaymentSuccess(orderId, finalPrice,
                    PayChannelCache.getInstance().leCoinInfo, productInfo, selectedCoupon);
        } else {
            EventTracker.reportPaySuccess(String.valueOf(payChannel), orderId,
                    String.valueOf(finalPrice), (selectedCoupon == null ? "" : selectedCoupon.id),
                    (int) PayChannelUtils.getDiscountValue(finalPrice, selectedCoupon), 1);
        }
    }

    private void reportPayFailure(int failedCode, String reason) {
        int finalPrice = payItem != null ? payItem.getFinalPrice() : 0;
        if (payChannel == 32) {
            EventTracker.reportLeCoinPaymentFailed(orderId, finalPrice,
                    PayChannelCache.getInstance().leCoinInfo, productInfo, selectedCoupon, reason);
        } else {
            EventTracker.reportPayFail(String.valueOf(payChannel), orderId, String.valueOf(finalPrice),
                    (selectedCoupon == null ? "" : selectedCoupon.id),
                    (int) PayChannelUtils.getDiscountValue(finalPrice, selectedCoupon), failedCode, reason, 1);
        }
    }

    // 支付渠道是否可用
    private boolean isChannelAvailable(int channel) {
        // Only code 2 has a precondition, the install check; every other code counts as available.
        return channel != 2
                || BrowserLauncher.isWeChatInstalled(AppContext.getContext());
    }

    // 创建订单
    private void createOrder(int channel) {
        // A null payItem fails at once with code 8, without calling PaymentManager.
        if (payItem != null) {
            reportPayStart();
            PaymentManager.getInstance().payOrder(payItem, channel, selectedCoupon,
                    new PaymentManager.PaymentCallback() {
                @Override
                public void onPayChannelSelected(PayChannel task, String orderId) {
                    PayPresenter.this.orderId = orderId;
                    pendingTask = task;
                }

                @Override
                public void onPaySuccess(String orderId, int type) {
                    // The flag is stored before notifying, for every success type.
                    CacheStore.putBoolean(AppContext.getContext(), "key_need_refresh_svip", true);
                    // Type 0 gets its own message; other types go through notifyPayOutcome, and
                    // both paths report result 0.
                    if (type == 0) {
                        notifyPayResult(0, "支付成功，支付0元");
                    } else {
                        notifyPayOutcome(true, "");
                    }
                }

                @Override
                public void onPayError(int errorCode, String errorMessage) {
                    if (view != null) {
                        // The view shows the error first, then the failure is reported with result
                        // 8 and the same message.
                        view.showError(errorCode, errorMessage);
                    }
                    notifyPayOutcome(false, errorMessage);
                }
            });
        } else {
            notifyPayOutcome(false, "开始创建订单，支付参数为空");
        }
    }

    private void reportPayStart() {
        EventTracker.reportPay(String.valueOf(payChannel), orderId,
                String.valueOf(payItem != null ? payItem.getFinalPrice() : 0),
                (selectedCoupon == null ? "" : selectedCoupon.id));
    }

    // 查找优惠券
    private Coupon findCoupon(int originPrice, List<Coupon> data) {
        // Returns the first coupon in list order that is available for the price, or null.
        for (Coupon item : data) {
            if (item.isAvailable(originPrice)) {
                return item;
            }
        }
        return null;
    }

    public void checkBalance(int payChannel) {
        if (payChannel == 32) {
            LeCoinInfo leCoinInfo = PayChannelCache.getInstance().leCoinInfo;
            // payItem is dereferenced here, so checkBalance expects bindProduct to have been given
            // a non-null order.
            int coinAmount = PayChannelUtils.getCoinAmount(payItem.getFinalPrice(), productInfo, selectedCoupon);
            long totalCoin = leCoinInfo == null ? 0 : leCoinInfo.leCoinNum;
            // Example: cost 30 with balance 100 opens the confirm dialog, while cost 0 with
            // balance 0 opens the service page because totalCoin must be positive.
            if (coinAmount <= totalCoin && totalCoin > 0) {// 余额充足，跳到二次确认弹窗
                if (view != null) {
                    view.showRechargeDialog();
                }
            } else {// 余额不足去充值
                if (view != null) {
                    view.openServicePage();
                }
            }
        } else {
            startPay(payChannel);
        }
    }

    public void bindProduct(PayProductInfo productInfo, InternalPayInfo payItem) {
        this.productInfo = productInfo;
        this.payItem = payItem;
    }

    public void setCoupons(List<Coupon> coupons, Coupon coupon) {
        // The list is replaced, not merged, and a null list leaves it empty; coupon is stored as
        // given.
        this.coupons.clear();
        if (coupons != null) {
            this.coupons.addAll(coupons);
        }
        selectedCoupon = coupon;
    }

    public void cancelPending() {
        // paying is cleared even when there is no pending task.
        paying = false;
        if (pendingTask != null) {
            pendingTask.release();
        }
    }

    public void registerPayListener() {
        // Each call adds a new listener to PaymentManager.
        CoinPurchaseFlow.OnCoinInfoListener listener = new CoinPurchaseFlow.OnCoinInfoListener() {
            @Override
            public void onCoinInfo(PayProductInfo productInfo) {
                if (view != null) {
                    view.refreshPrice();
                }
            }
        };
        PaymentManager.getInstance().addChannelListener(listener);
    }

    public void startPay(int channel) {
        // Availability is checked before the paying flag, so a missing install shows its toast
        // even mid-payment.
        if (!isChannelAvailable(channel)) {
            showToast(ResourceUtil.getString("mpg_not_install_weixin"));
            return;
        }
        if (paying) {
            showToast("正在支付中,请稍后...");
            return;
        }
        if (view != null) {
            view.showGoToPay();
        }
        // Set before createOrder so reportPayStart and the later reports use this attempt's code.
        payChannel = channel;
        paying = true;
        createOrder(channel);
    }

    // 拉取优惠券数据
    public void loadCoupons(int amount) {
        showLoading();
        orderRepository.getCoupons(new ResultCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> coupons) {
                hideStatus();
                // A null result is treated as an empty list.
                if (coupons == null) {
                    coupons = new ArrayList<>();
                }
                if (!coupons.isEmpty()) {
                    // Valid coupons are appended to the current list, and the default selection is
                    // the first one usable at amount.
                    PayPresenter.this.coupons.addAll(PayChannelUtils.filterValidCoupons(coupons));
                    selectedCoupon = findCoupon(amount, PayPresenter.this.coupons);
                    if (view == null) return;
                    view.showSelectedCoupon(selectedCoupon);
                } else {
                    if (view == null) return;
                    view.showSelectedCoupon(null);
                }
            }

            @Override
            public void onFailure(int failedCode, String failedMessage) {
                // On failure the panel shows its no-coupon state.
                hideStatus();
                if (view == null) return;
                view.showSelectedCoupon(null);
            }
        });
    }

    public PayProductInfo getProductInfo() {
        return productInfo;
    }

    public boolean isPaying() {
        return paying;
    }
}
