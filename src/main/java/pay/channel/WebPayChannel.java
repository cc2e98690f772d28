package pay.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util3.Logger;

import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.ActivityTracker;

import app.pay.order.PaymentManager;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import pay.order.model.PayOrderResponse;

class WebPayChannel implements PayChannel {
    private static final String logTag = "sg4s4";
    private Handler handler = new Handler(Looper.getMainLooper());
    private String orderId;
    private PayCallback callback;
    private WebView webView;
    /**
     * Count of polls run so far; it is reset to 0 when a payment starts or polling stops, and it
     * sets the next poll's delay.
     */
    private int pollCount;
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info("执行轮询——" + pollCount);
            // Trace: the resume query finds the order unpaid at count 0, so polls run after 0, 400
            // and 800 ms, each raising the count and querying again; the poll after 1200 ms sees
            // count 3 and fails with code 8, after four queries in all.
            if (pollCount >= 3) {
                //停止，并失败
                if (callback != null) {
                    callback.onResult(false, 8, "支付失败或支付中");
                }
                stopPolling();

            } else {
                pollCount++;
                //查询订单是否已经成功
                queryOrder();
            }

        }
    };
    /**
     * Registered only after the external app starts; on its first resume callback it queries once
     * and unregisters itself, so later resumes start no new queries.
     */
    private final ActivityLifecycleAdapter activityListener = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            Logger.verbose(logTag, "come back");
            //查询一下订单
            queryOrder();
            ActivityTracker.getInstance().unregister(activityListener);
        }
    };

    private WebPayChannel() {
        //单例
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebPay(final Activity activity, String url, String referer, String orderId) {
        this.orderId = orderId;
        pollCount = 0;
        this.webView = new WebView(activity);
        Logger.verbose(logTag, "startPay", url, referer, orderId);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request overload delegates to the string overload so both share one path.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.verbose(logTag, url);
                // Every URL is intercepted by returning true: the weixin scheme goes to an
                // external app via ACTION_VIEW, and any other URL is reloaded by hand so each hop
                // carries the same Referer.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link, failure is reported with code 8 and a
                        // message looked up by resource key, and no resume listener is registered.
                        if (callback != null) {
                            callback.onResult(false, 8, ResourceUtil.getString("mpg_not_install_weixin"));
                        }
                        return true;
                    }
                    ActivityTracker.getInstance().register(activityListener);
                    return true;
                } else {
                    Map<String, String> header = new HashMap<>(1);
                    header.put("Referer", referer);
                    view.loadUrl(url, header);
                    return true;
                }
            }
        });

        Map<String, String> header = new HashMap<>(1);
        header.put("Referer", referer);
        webView.loadUrl(url, header);
    }

    private void queryOrder() {
        Logger.info("执行订单查询操作_" + pollCount);
        PaymentManager.getInstance().queryOrderPaid(orderId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isPaid) {
                // A paid order reports success with code 0 and cancels any pending poll; an unpaid
                // one schedules the next poll.
                if (isPaid) {
                    //成功
                    if (callback != null) {
                        callback.onResult(true, 0, "支付成功");
                    }
                    stopPolling();

                } else {
                    //未成功，延迟轮询
                    //加入轮询队列中
                    schedulePoll();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed query reports code 8 with the server message and schedules no further
                // poll.
                if (callback != null) {
                    callback.onResult(false, 8, message);
                }
            }
        });
    }

    private void stopPolling() {
        pollCount = 0;
        handler.removeCallbacks(pollRunnable);

    }

    public static WebPayChannel getInstance() {
        return WebPayChannel.SingletonHolder.instance;
    }

    private void schedulePoll() {

        // The delay grows by 400 ms per poll: 0, 400, 800 and 1200 ms for counts 0 to 3.
        int addTime = pollCount * 400;
        Logger.info("开始轮询次数--" + pollCount + "," + addTime);
        handler.postDelayed(pollRunnable, addTime);
    }

    @Override
    public void release() {
        // Only polling is cancelled here; the callback, order id and WebView stay set until the
        // next pay().
        stopPolling();
    }

    @Override
    public void pay(Activity activity, PayOrderResponse payOrderResponse, PayCallback callback) {
        this.callback = callback;
        startWebPay(activity, payOrderResponse.wxPayInfo.payUrl, payOrderResponse.wxPayInfo.refer, payOrderResponse.orderCode);
    }


    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final WebPayChannel instance = new WebPayChannel();
    }
}
