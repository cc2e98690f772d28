/*
 * Runs the real-name step of the login chain. login() checks whether the user must first finish
 * verification in a real-name dialog already on screen. If so, it registers a verification
 * broadcast receiver and a foreground listener. Either a verification broadcast, or the dialog
 * being found gone after a return to the foreground, leads to queryRealNameStatus. That query
 * hands off via proceedToNext, shows the age-limit dialog, or finishes the login.
 */
package app.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.meta.realname.RealNameAuthManager;
import app.meta.realname.RealNameReceiver;
import app.gardero.SdkLocator;
import app.util3.Logger;
import app.util3.StringDecoder;
import app.util3.ToastUtil;
import app.util3.ViewScanner;
import app.realname.RealNameRepository;
import app.login2.LoginListener;
import app.analytics.EventReporter;
import account.dialog.AgeLimitDialogHelper;
import b.b.a.a.d.server.NetworkConfig;
import app.account.AccountManager;
import app.event.EventBus;
import app.lifecycle.ActivityMonitor;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;

public class RealNameInterceptor extends LoginHandler {
    private static final String logTag = "";
    /**
     * Tag that marks the real-name dialog's view; isRealNameDialogShowing compares each window
     * view's tag against it.
     */
    private static final String dialogTag = StringDecoder.decode("");
    private final RealNameRepository repository = new RealNameRepository();
    private LoginContext context;
    private LoginListener loginListener;
    /**
     * Guards queryRealNameStatus so the receiver path and the dialog-gone path cannot run two
     * checks at once; both result callbacks reset it.
     */
    private boolean authInProgress = false;
    /**
     * Main-thread handler whose message checks whether the dialog is still shown; if it is,
     * nothing is rescheduled and the next check waits for the next return to the foreground.
     */
    private final Handler checkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isRealNameDialogShowing()) {
                Logger.info("realname dialog is show in app");
            } else {
                Logger.info("realname dialog is gone in app");
                //dialog消失，解注册广播
                try {
                    context.activity.unregisterReceiver(realNameReceiver);
                } catch (Exception e) {
                }
                ActivityMonitor.getInstance().removeListener(lifecycleListener);
                removeCallbacksAndMessages(null);
                //手动执行一次查询接口
                RealNameAuthManager.getInstance().queryRealNameInfo(false, new RealNameAuthenticationCallback() {
                    @Override
                    public void realNameAuthenticationResult(RealNameResult realNameResult) {
                        // Event 1101 with the age is posted only for a successful result carrying
                        // auth info, while the status query runs in every case.
                        if (realNameResult.isSuccess() && realNameResult.getAuthInfo() != null) {
                            Bundle data = new Bundle();
                            data.putInt("age", realNameResult.getAuthInfo().getAge());
                            EventBus.getInstance().post(1101, data);
                        }
                        queryRealNameStatus(context, loginListener);
                    }
                });
            }
        }
    };
    /**
     * Each return to the foreground posts a dialog check 1500 ms later, and going to the
     * background cancels it.
     */
    private ActivityMonitor.ForegroundListener lifecycleListener = new ActivityMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            //监控dialog消失
            checkHandler.sendEmptyMessageDelayed(0, 1500);
        }

        @Override
        public void onBackground() {
            checkHandler.removeCallbacksAndMessages(null);
        }
    };
    private RealNameReceiver realNameReceiver;

    private void completeLogin(LoginContext loginContext, LoginListener loginListener) {
        LoginHandler.finishLogin(loginContext, loginListener);
    }

    //请求实名信息
    private synchronized void queryRealNameStatus(LoginContext loginContext, LoginListener loginListener) {
        // A call made while a check is pending is dropped, not queued, so only the first caller's
        // context and listener are used.
        if (authInProgress) {
            return;
        }
        authInProgress = true;
        repository.checkRealNameRequired(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean needAuth) {
                authInProgress = false;
                EventReporter.reportRealNameControlSuccess(needAuth);
                // When needAuth is true the login goes to proceedToNext; otherwise the age-limit
                // dialog is shown if required and is given the context and listener, and the login
                // finishes here only when neither applies.
                if (Boolean.TRUE.equals(needAuth)) {
                    proceedToNext(loginContext, loginListener);
                } else if (AgeLimitDialogHelper.needsAgeLimit()) {
                    AgeLimitDialogHelper.showUserAgeLimitDialog(loginContext, loginListener);
                } else {
                    completeLogin(loginContext, loginListener);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed check is reported, with a null message sent as an empty string, and the
                // login is still finished rather than blocked.
                authInProgress = false;
                EventReporter.reportRealNameControlFailed(code, message == null ? "" : message);
                completeLogin(loginContext, loginListener);
            }
        });
    }

    private boolean isRealNameDialogShowing() {
        // The dialog counts as absent when the helper is disabled or no window views come back;
        // calling equals on the constant means views without a tag simply do not match.
        if (!SdkLocator.getHelper().isEnabled()) {
            return false;
        }
        ArrayList<View> views = ViewScanner.getWindowViews();
        if (views == null) {
            return false;
        }
        for (View view : views) {
            if (dialogTag.equals(view.getTag())) {
                return true;
            }
        }
        return false;
    }

    private void showRealNameRequired(LoginContext loginContext, LoginListener loginListener) {
        ToastUtil.showDefault("检测到您还未实名认证，请先进行实名认证");
        realNameReceiver = RealNameReceiver.register(loginContext.activity, new RealNameReceiver.RealNameListener() {
            @Override
            public void onRealNameVerified(String s, int i) {
                Logger.info("receiver realname success in app：", s, i);
                ActivityMonitor.getInstance().removeListener(lifecycleListener);
                //认证成功，再查询实名，
                checkHandler.removeCallbacksAndMessages(null);
                queryRealNameStatus(loginContext, loginListener);
            }
        });
        //注册前后台状态监听
        ActivityMonitor.getInstance().addListener(lifecycleListener);
    }

    @Override
    public void login(LoginContext loginContext, LoginListener loginListener) {
        // Kept in fields because checkHandler has no other access to them, so login() must run
        // before any handler message is delivered.
        this.context = loginContext;
        this.loginListener = loginListener;
        Logger.debug(logTag, "执行请求控制中枢的流程");
        EventReporter.reportRealNameControlRequest();
        // 满足条件时先等待用户完成实名认证，否则直接查询实名状态
        boolean blocked = SdkLocator.getHelper().isEnabled()
                && NetworkConfig.getInstance().getMpgVersionCode() >= 3290400
                && NetworkConfig.getInstance().getMpgVersionCode() <= 9999999
                && isRealNameDialogShowing() && !AccountManager.getInstance().isLoggedIn();
        // Blocking needs the helper to be enabled, an MPG version code from 3290400 to 9999999
        // inclusive, the dialog to be shown and no logged-in account; if any condition fails, the
        // code goes straight to the status query.
        if (blocked) {
            Logger.info("realname blocked....");
            showRealNameRequired(loginContext, loginListener);
        } else {
            Logger.info("realname not blocked....donext...");
            queryRealNameStatus(loginContext, loginListener);
        }
    }
}
