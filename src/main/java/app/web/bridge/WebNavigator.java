/*
 * Carries out JsBridge requests that need an Activity or the WebView: back navigation, opening
 * detail and web pages, a tips dialog, and two payment flows. The Activity is held weakly, so
 * Activity-based actions check it first and do nothing once it is gone; payment error dialogs use
 * the tracker's top Activity instead. Both pay flows create an order through PaymentManager,
 * report tracking events at channel selection, success and failure, and poll the order after
 * success. The page learns the outcome through the JS function paysuccess, with 0 for success and
 * -1 for failure.
 */
package app.web.bridge;

import android.app.Activity;
import android.webkit.WebView;

import app.lifecycle.ActivityTracker;
import app.event.EventBus;
import app.menu.MenuLinks;
import app.gardero.SdkLocator;
import app.pay.order.OrderStatusPoller;
import app.pay.order.PayDialogHelper;
import app.pay.order.PaymentManager;
import app.pay.order.RechargePoller;
import app.payment.EventTracker;
import app.ui.dialog.ButtonDialogFragment;
import app.util3.ActivityNavigator;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.StringUtil;
import app.webview.WebViewUtil;

import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.MemberPayRequest;
import com.meta.android.mpg.web.MpgWebActivity;

import pay.channel.PayChannel;

import java.lang.ref.WeakReference;

/**
 * Handles navigation, page jumps, and business calls triggered from JsBridge or WebView layer.
 */
public class WebNavigator {
    /**
     * Held weakly so this object does not keep a finished Activity alive; get() returns null once
     * it is collected.
     */
    private WeakReference<Activity> activityRef;
    private WebView webView;

    public WebNavigator(Activity activity, WebView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    public void goBack() {
        // WebView state must be read and changed on the UI thread; the page learns the result
        // through goBackResult, "success" or "failed".
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                    WebViewUtil.loadJsWithArgs(webView, "goBackResult", "success");
                } else {
                    WebViewUtil.loadJsWithArgs(webView, "goBackResult", "failed");
                }
            }
        });
    }

    public void startPay(final MemberParam memberParam) {
        Logger.info("startPay=", memberParam);
        PaymentManager.getInstance().createSelfOrder(memberParam, new PaymentManager.PaymentCallback() {
            @Override
            public void onPayChannelSelected(PayChannel payChannel, String orderCode) {
                // Reports the channel the page asked for in memberParam, not the payChannel
                // argument.
                EventTracker.reportLeCoinRechargeThird(String.valueOf(memberParam.payChannel), orderCode);
            }

            @Override
            public void onPaySuccess(final String orderCode, int amount) {
                EventTracker.reportLeCoinRechargeResult(true, String.valueOf(memberParam.payChannel), amount, orderCode, "");
                OrderStatusPoller poller = new OrderStatusPoller();
                // The page is told of success, and event 3010 is posted, only after polling
                // finishes, not when the payment SDK reports success.
                poller.startPolling(orderCode, new OrderStatusPoller.PollCallback() {
                    @Override
                    public void onFinished() {
                        EventBus.getInstance().post(3010);
                        WebViewUtil.loadJsWithArgs(webView, "paysuccess", 0);
                    }
                });
            }

            @Override
            public void onPayError(int errorCode, String errorMsg) {
                // A failure is reported with amount 0 and no order code, and the page gets -1
                // before the error dialog is shown.
                EventTracker.reportLeCoinRechargeResult(false, String.valueOf(memberParam.payChannel), 0, null,
                        "code:" + errorCode + ",message:" + errorMsg);
                WebViewUtil.loadJsWithArgs(webView, "paysuccess", -1);
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null) {
                    PayDialogHelper.handlePayError(activity, errorCode, errorMsg);
                }
            }
        });
    }

    public void startCommonPay(final MemberPayRequest request) {
        PaymentManager.getInstance().createSelfOrder(request.toMemberParam(), new PaymentManager.PaymentCallback() {
            @Override
            public void onPayChannelSelected(PayChannel payChannel, String orderCode) {
                // The order code is stored in request.extra here so that the failure report can
                // include it; a failure before channel selection reports whatever extra already
                // held.
                request.extra = orderCode;
                EventTracker.reportShowAdFreePrivilegePayView(orderCode, request);
            }

            @Override
            public void onPaySuccess(final String orderCode, int amount) {
                EventTracker.reportAdFreePrivilegePaySuccess(orderCode, request);
                RechargePoller poller = new RechargePoller();
                poller.start(orderCode, new RechargePoller.RechargeCallback() {
                    @Override
                    public void onFinished() {
                        EventBus.getInstance().post(3010);
                        // Unlike startPay, this flow posts 3020 as well as 3010 once polling
                        // finishes.
                        EventBus.getInstance().post(3020);
                        WebViewUtil.loadJsWithArgs(webView, "paysuccess", 0);
                    }
                });
            }

            @Override
            public void onPayError(int errorCode, String errorMsg) {
                EventTracker.reportAdFreePrivilegePayFailed(request.extra, request,
                        "code:" + errorCode + ",message:" + errorMsg);
                WebViewUtil.loadJsWithArgs(webView, "paysuccess", -1);
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null) {
                    PayDialogHelper.handlePayError(activity, errorCode, errorMsg);
                }
            }
        });
    }

    public void goDetail(String url) {
        if (activityRef != null && activityRef.get() != null) {
            // The URL is encoded before the Activity starts, and results come back to the held
            // Activity under request code 8828.
            ActivityNavigator.startForResult(activityRef.get(), StringUtil.encode(url), "",
                    8828);
        }
    }

    /**
     * JsBridge passes its tag argument as title here.
     */
    public void openNewWeb(String title, String url) {
        if (getActivity() != null) {
            String mUrl = MenuLinks.appendSource(url);
            // In a virtual environment the URL goes to ActivityNavigator.openUrl; otherwise it
            // opens in the in-app web Activity with the title.
            if (SdkLocator.getHelper().isVirtualEnv()) {
                ActivityNavigator.openUrl(getActivity(), mUrl);
            } else {
                MpgWebActivity.start(getActivity(), mUrl, title);
            }
        }
    }

    public void showTextTips(String tip) {
        if (null == activityRef || null == activityRef.get()) {
            return;
        }
        // A single-button dialog with a fixed title and button text, shown on the held Activity's
        // fragment manager.
        ButtonDialogFragment.ButtonDialogBuilder builder = ButtonDialogFragment.newBuilder(activityRef.get());
        builder.setTitle("提示");
        builder.setSingleButton("确定");
        builder.setContent(tip);
        builder.build().showDialog(activityRef.get().getFragmentManager());
    }
}
