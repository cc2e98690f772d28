/*
 * Pays through the Alipay SDK. pay() stores the callback and starts a worker thread that runs the
 * blocking PayTask.payV2 call. The result map is posted to a main-looper handler, which reports it
 * to the callback once. A single lazily created instance is shared by every payment.
 */
package pay.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util3.Logger;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import pay.order.model.PayOrderResponse;

 final class AlipayChannel implements PayChannel {

    private PayCallback callback;


    private AlipayChannel() {
        //单例
    }

    public static AlipayChannel getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void release() {
        //不用管
    }

    @Override
    public void pay(Activity activity, PayOrderResponse payOrderResponse, PayCallback callback) {
        // Only one callback is held, so a second pay() before the first result arrives replaces it
        // and the first caller is never told.
        this.callback = callback;
        //开始支付
        startAlipay(activity, payOrderResponse.aliPayInfo.aliPayParam);
    }

    private static class SingletonHolder {
        private static final AlipayChannel instance = new AlipayChannel();
    }

    /**
     * 在子线程调起支付宝支付，结果通过 handler 回到主线程
     */
    void startAlipay(final Activity activity, final String orderInfo) {
        final String payInfo = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (msg.obj instanceof Map) {
                        Map<String, String> payResult = (Map<String, String>) msg.obj;

                        Logger.debug("alipay result: " + payResult);
                        String memo = payResult.get("memo");
                        String resultStatus = payResult.get("resultStatus");
                        if (callback != null) {

                            callback.onResult(TextUtils.equals(resultStatus, "9000"), Integer.parseInt(resultStatus), memo);
                            callback = null;
                        }
                    }

                }
                break;

                default:
                    break;
            }
        }

    };
}
