/*
 * Bridges an in-app purchase between the SDK caller and the host app through broadcasts whose
 * actions are built from the package name. pay stores the caller's PayApi and sends a pay-init
 * broadcast. After register has hooked this receiver up, a notify broadcast makes onPayInit ask
 * the PayApi to request payment, with a FillCallback that either rebroadcasts the fill data or
 * times out after five seconds. A finish broadcast or onPayBack ends the flow, and outcomes reach
 * the PayApi through onError with code 0 for success, 8 for failure, 9 for timeout or 10 for
 * cancel. Order fields live on the shared singleton between calls.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.payment.EventTracker;
import app.pay.order.InternalPayInfo;
import app.pay.order.PayChannelUtils;
import app.pay.order.PayResult;
import app.util3.AppContext;
import app.util3.IntentUtil;
import app.util3.Logger;
import app.util3.ReceiverUtil;
import app.util3.StringDecoder;
import app.util3.StringUtil;

import pay.order.callback.PayApi;
import pay.order.callback.PayCallback;

import sdk.core.SdkCore;

import java.util.HashMap;
import java.util.Map;

public final class PayReceiver extends BroadcastReceiver {
    private IntentFilter intentFilter;
    /**
     * Set by pay and cleared by onPaySuccess; while it is null, failures and timeouts are not
     * delivered to anyone.
     */
    private PayApi callback;
    private String payType;
    private String orderId;
    private String price;
    private String voucher = "";
    private boolean registered;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String payNotifyAction = "";
    private String payFinishAction = "";
    private static final String LOG_TAG = StringDecoder.decode("");

    private PayReceiver() {
    }

    /* 通知支付结果 */
    private void notifyFail(int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    private class FillCallback implements PayCallback {
        /**
         * Whichever of onSuccess or onTimeout runs first wins, and the other returns early until
         * reset clears the flag.
         */
        private boolean filled;

        @Override
        public void onSuccess(Map<String, String> data) {
            Logger.logTagged(LOG_TAG, "call fill", data, filled);
            if (filled) {
                return;
            }
            filled = true;
            Logger.logTagged(LOG_TAG, "do fill", data);
            // The order id from key o is kept on the receiver so that later failure and success
            // reports carry it.
            orderId = data.get("o");
            EventTracker.reportPay(data.get("type"), orderId, data.get("amount"), data.get("v"));
            // Empty data counts as a failed request and reports code 8, after the tracker call
            // above has already run.
            if (data.isEmpty()) {
                if (callback != null) {
                    callback.onError(8, "pay fail");
                }
                reset();
                return;
            }
            Context context = AppContext.getContext();
            if (context != null) {
                // Hands the fill data back to the host app as a HashMap extra on the
                // package-scoped fill action.
                Intent intent = new Intent(SdkCore.getInstance().getPackageName() + "_META_PAY_FILL");
                HashMap<String, String> entity = new HashMap<>();
                entity.putAll(data);
                intent.putExtra("extra_map", entity); // 回填支付信息
                context.sendBroadcast(intent);
            } else {
                if (callback != null) {
                    callback.onError(8, "pay fail");
                }
                reset();
            }
        }

        boolean isFilled() {
            return filled;
        }

        public void onTimeout() {
            Logger.logTagged(LOG_TAG, "call timeout", filled);
            if (filled) {
                return;
            }
            filled = true;
            Logger.logTagged(LOG_TAG, "do timeout");
            // 上报
            if (callback != null) {
                callback.onError(9, "pay timeout");
                // The timeout is reported only while a caller is still attached, so a timeout
                // after success stays silent.
                EventTracker.reportPayFail(payType, orderId, price, voucher, 0, 9, "pay timeout", 0);
            }
            reset();
        }

        void reset() {
            Logger.logTagged(LOG_TAG, "reset");
            filled = false;
        }
    }

    /**
     * 支付初始化
     */
    private void onPayInit(Intent intent) {
        String productName = IntentUtil.getStringExtra(intent, "extra_name", "");
        String productCode = IntentUtil.getStringExtra(intent, "extra_code", "");
        // Missing extras default to count 1, price 0 and type 0, and all three are later parsed as
        // integers.
        String productCount = IntentUtil.getStringExtra(intent, "extra_count", "1");
        price = IntentUtil.getStringExtra(intent, "extra_price", "0");
        String payType = IntentUtil.getStringExtra(intent, "extra_type", "0");
        voucher = IntentUtil.getStringExtra(intent, "extra_voucher", "");

        FillCallback fill = new FillCallback();

        try {
            if (fill.isFilled()) {
                handler.removeCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        fill.onTimeout();
                    }
                });
                handler.removeCallbacksAndMessages(null);
                fill.reset();
            }
            // The local payType shadows the field, so it is copied to the field before payment is
            // requested, for later reports.
            this.payType = payType;
            // A non-numeric count, price or type throws NumberFormatException, which skips the
            // timeout below and reports code 8 from the catch.
            this.callback.requestPay(productName, productCode, Integer.parseInt(productCount), Integer.parseInt(price),
                    Integer.parseInt(payType), voucher, fill);
            // The timeout fires five seconds after payment is requested and does nothing if the
            // fill callback has already run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fill.onTimeout(); // 超时回参
                }
            }, 5000L);
        } catch (Exception e) {
            Logger.logTagged(LOG_TAG, "onReceive err", e.getMessage());
            if (callback != null) {
                callback.onError(8, "pay fail");
            }
        }
    }

    /**
     * 处理支付结果
     */
    private void handlePayResult(String jsonData) {
        PayResult payResult = PayResult.parseResult(jsonData);
        // A failed parse result goes to finishFail with its message, which becomes pay fail when
        // empty.
        if (payResult.success) {
            onPaySuccess();
        } else {
            finishFail(false, payResult.message);
        }
    }

    private void finishFail(boolean isCancel, String message) {
        if (StringUtil.isEmpty(message)) {
            message = "pay fail";
        }
        // Example: finishFail(true, x) sends 10 with pay cancel, and finishFail(false, empty)
        // sends 8 with pay fail.
        int code = isCancel ? 10 : 8;
        if (isCancel) {
            message = "pay cancel";
        }
        notifyFail(code, message);
        EventTracker.reportPayFail(payType, orderId, price, voucher, 0, code, message, 0);
    }

    /* 获取广播消息 */
    private String getPayNotifyAction() {
        // Built once from the SDK package name and then reused, so the filter and onReceive
        // compare the same string.
        if (StringUtil.isEmpty(payNotifyAction)) {
            payNotifyAction = SdkCore.getInstance().getPackageName() + "_META_PAY_NOTIFY";
        }
        return payNotifyAction;
    }

    /* 支付结果通知 */
    private String getPayFinishAction() {
        if (StringUtil.isEmpty(payFinishAction)) {
            payFinishAction = SdkCore.getInstance().getPackageName() + "_META_PAY_FINISH_NOTIFY";
        }
        return payFinishAction;
    }

    /**
     * 获取intent过滤器
     */
    private IntentFilter getIntentFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(getPayNotifyAction());
            intentFilter.addAction(getPayFinishAction());
        }
        return intentFilter;
    }

    /* 实例化 */
    public static PayReceiver getInstance() {
        return Holder.INSTANCE;
    }

    /* 支付成功回调 */
    private void onPaySuccess() {
        notifyFail(0, "success");
        EventTracker.reportPaySuccess(payType, orderId, price, voucher, 0, 0);
        // Dropping the callback makes later timeouts and failures skip the caller.
        callback = null;
    }

    @SuppressLint("WrongConstant")
    public void register(Activity activity) {
        Logger.log("PayInvoke prepare");
        // The flag keeps repeat calls from registering the same receiver twice; the application
        // context is preferred over the activity.
        if (!registered) {
            ReceiverUtil.registerReceiver(AppContext.getContext() != null ? AppContext.getContext() : activity.getApplicationContext(),
                    this, getIntentFilter(), 2);
            registered = true;
        }
    }

    /* 支付触发 */
    public void pay(Activity current, InternalPayInfo payInfo, PayApi callback) {
        Logger.log("PayInvoke pay", payInfo.getProductName(), payInfo.getProductCode(),
                payInfo.getProductCount(), price, callback);
        // With no activity the call returns before storing the callback, so the caller gets no
        // result at all.
        if (current == null) {
            return;
        }
        this.callback = callback;
        price = String.valueOf(payInfo.getFinalPrice());
        Intent intent = new Intent(current.getPackageName() + "_META_PAY_INIT");
        intent.putExtra("extra_name", payInfo.getProductName());
        intent.putExtra("extra_code", payInfo.getProductCode());
        intent.putExtra("extra_count", String.valueOf(payInfo.getProductCount()));
        intent.putExtra("extra_price", price);
        // 拼一个json发送给主工程
        String orderJson = PayChannelUtils.toOrderJson(payInfo, "MPG_PAY_SDK");
        // The order JSON extra is attached only when PayChannelUtils returns a non-empty string.
        if (!StringUtil.isEmpty(orderJson)) {
            intent.putExtra("extra_pay_json_data", orderJson);
        }
        current.sendBroadcast(intent);
    }

    /**
     * A direct entry for the payment outcome that does the same as the finish broadcast, without
     * JSON parsing.
     */
    public void onPayBack(boolean isSuccess, boolean isCancel, String payResult) {
        Logger.logTagged(LOG_TAG, "payBack", isSuccess, isCancel, payResult);
        if (isSuccess) {
            onPaySuccess();
        } else {
            finishFail(isCancel, payResult);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no intent or action are ignored, and any action other than the two in
        // the filter falls through.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(getPayNotifyAction())) {
            onPayInit(intent);
        } else if (action.equals(getPayFinishAction())) {
            // A missing result extra defaults to an empty JSON object before parsing.
            String intentJsonData = IntentUtil.getStringExtra(intent, "extra_pay_result", "{}");
            Logger.logTaggedMessage(StringDecoder.decode(""), intentJsonData);
            handlePayResult(intentJsonData);
        }
    }

    /**
     * Holder-class singleton: the instance is built when getInstance first touches Holder, and
     * class initialization ensures it is created once.
     */
    private static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static final PayReceiver INSTANCE = new PayReceiver();
    }
}
