/*
 * Runs account login as a singleton AccountService. login() rejects re-entry and unmet
 * preconditions, then builds a chain of login handlers and waits for its callback. On success it
 * clears the guard and starts post-login services in a fixed order before calling the caller's
 * listener. On failure it clears the guard, sends the game home, reports the error and passes it
 * on. While a login runs, a foreground listener rechecks the account each time the app returns to
 * the foreground. loginWithScene() first tears down the current session through setSilentMode(),
 * then forces a fresh login and reports the switch result.
 */
package account.dialog;

import android.app.Activity;

import app.account.AccountManager;
import app.account.CutOutBackgroundManager;
import app.account.DeviceInfoReporter;
import app.lifecycle.ActivityMonitor;
import app.lifecycle.ActivityTracker;
import app.analytics.DeviceStateMonitor;
import app.analytics.EventReporter;
import app.analytics.PlayTimeTracker;
import app.events.Events;
import app.event.EventBus;
import app.floatball.FloatBallController;
import app.login.BindPhoneLoginHandler;
import app.login.FinishLoginHandler;
import app.login.LoginContext;
import app.login.LoginHandler;
import app.login.MetaAppLoginHandler;
import app.login.RealNameInterceptor;
import app.login.RealNameLoginHandler;
import app.login.TokenLoginHandler;
import app.login2.LoginListener;
import app.menu.MenuAvailability;
import app.meta.login.AccountChangeNotifier;
import app.meta.realname.RealNameReceiver;
import app.gardero.GardeRoProvider;
import app.gardero.SdkLocator;
import app.purchase.PurchaseManager;
import app.sdk.init.SdkInitializerProvider;
import app.ui.dialog2.WelcomeBackDialog;
import app.util3.AppContext;
import app.util3.FeatureSwitch;
import app.util3.MainThreadHandler;

import account.service.AccountService;
import sdk.core.SdkCore;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.model.UserInfo;

/**
 * 账号登录管理器
 * 负责处理用户登录流程
 */
final class AccountLoginManager implements AccountService
{
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first call to getInstance().
     */
    private static final class SingletonHolder
    {
        static final AccountLoginManager INSTANCE = new AccountLoginManager();
    }

    public static AccountLoginManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set on entry to login() and cleared on every exit path: a failed precondition, the success
     * callback, the failure callback, and resetAndLogin().
     */
    private boolean loginInProgress = false;

    @Override
    public void addAccountListener(AccountChangedListener accountChangedListener)
    {
        AccountChangeNotifier.getInstance().addListener(accountChangedListener);
    }

    @Override
    public void removeAccountListener(AccountChangedListener accountChangedListener)
    {
        AccountChangeNotifier.getInstance().removeListener(accountChangedListener);
    }

    @Override
    public void login(final Activity activity, boolean opensPopup, final LoginListener listener)
    {
        // A second call made while a login is pending returns silently, so its listener gets
        // neither success nor failure.
        if (loginInProgress)
        {
            return;
        }
        loginInProgress = true;
        // The guard is cleared before each early return; otherwise every later login would be
        // dropped. An uninitialized SDK reports code 6 and a null activity reports code 5.
        if (!SdkInitializerProvider.getInitializer().isInitialized())
        {
            loginInProgress = false;
            if (listener != null) listener.loginFail(6,
                    "initialization fail");
            return;
        }
        if (activity == null)
        {
            loginInProgress = false;
            if (listener != null) listener.loginFail(5,
                    "activity is null");
            return;
        }

        // Registered before the flow starts, so returning to the foreground during login triggers
        // the account check.
        ActivityMonitor.getInstance().addListener(accountChangedCallback);

        startLoginFlow(activity, opensPopup, new LoginListener()
        {
            @Override
            public void loginSuccess(UserInfo loginInfo)
            {
                // The guard is cleared first, so a later step or the caller's listener can start
                // another login.
                loginInProgress = false;
                refreshSvipInfo();

                // The foreground check is only needed while no user is logged in, so success
                // removes it.
                ActivityMonitor.getInstance().removeListener(accountChangedCallback);

                // 设备状态上报
                DeviceStateMonitor.getInstance().reportUserState();

                // 灌 playtime
                PlayTimeTracker.getInstance().activate();

                // 登录成功（含直接登录）上报一次设备信息
                DeviceInfoReporter.getInstance().uploadDeviceInfo();

                // 拉起欢迎回来弹框
                WelcomeBackDialog.show(activity);

                // 注册账号面板监听
                account.ui.AccountManager.getInstance().registerListener();

                PurchaseManager.getInstance().init(activity);

                // 注册实名认证接受广播
                if (SdkLocator.getHelper().isMetaApp())
                {
                    RealNameReceiver.register(AppContext.getContext(), null);
                }

                // 登录成功回调
                if (listener != null)
                {
                    listener.loginSuccess(loginInfo);
                }

                // Image preloading runs after the caller's listener has been told of the success.
                if (MenuAvailability.shouldShowDordaRexTool()) {
                    CutOutBackgroundManager.getInstance().preloadImages();
                }

                Events.onLogin();
            }

            @Override
            public void loginFail(int code, String des)
            {
                loginInProgress = false;
                // On failure the foreground listener is added again rather than removed, so
                // account checks on foreground keep running after a failed attempt.
                ActivityMonitor.getInstance().addListener(accountChangedCallback);

                // The game is sent home before the failure is reported and handed to the caller.
                GardeRoProvider.getSdk().invokeGoHome();
                EventReporter.reportLoginFail("2", code, des);
                if (listener != null)
                {
                    listener.loginFail(code, des);
                }
            }
        });
    }

    /**
     * Logs out without notifying account listeners, then goes through resetAndLogin so the new
     * login is not dropped as a duplicate. The scene value is used only in the switch-result
     * reports.
     */
    @Override
    public void loginWithScene(Activity activity, final int scene, boolean opensPopup, final LoginListener listener)
    {
        setSilentMode(false);

        resetAndLogin(activity, opensPopup, new LoginListener()
        {

            @Override
            public void loginSuccess(UserInfo loginInfo)
            {
                EventReporter.reportSwitchAccountResult(scene, "success", "");
                if (listener != null)
                {
                    listener.loginSuccess(loginInfo);
                }
            }

            @Override
            public void loginFail(int code, String des)
            {
                EventReporter.reportSwitchAccountResult(scene, "failed", des);
                if (listener != null)
                {
                    listener.loginFail(code, des);
                }
            }
        });
    }

    /**
     * Stops play-time tracking, clears the cached account, unregisters the panel listener, posts
     * event 1005 and releases the float ball. Account listeners get notifyLogout only when the
     * argument is true.
     */
    @Override
    public void setSilentMode(boolean notifyAccountChange)
    {
        PlayTimeTracker.getInstance().deactivate();
        // 缓存登录信息清掉
        AccountManager.getInstance().resetAccount();
        // 注销账号面板监听
        account.ui.AccountManager.getInstance().unregisterListener();
        EventBus.getInstance().post(1005);
        FloatBallController.getInstance().release();
        if (notifyAccountChange)
        {
            AccountChangeNotifier.getInstance().notifyLogout();
        }
    }

    private void refreshSvipInfo()
    {
        // Refetches user info, and only when svip is enabled.
        if (SdkCore.getInstance().getInitConfig().isSvipEnabled())
        {
            AccountManager.getInstance().fetchUserInfo(null);
        }
    }

    /**
     * Forces the guard off so that login() will not ignore this call.
     */
    private void resetAndLogin(Activity activity, boolean opensPopup, final LoginListener loginListener)
    {
        loginInProgress = false;
        login(activity, opensPopup, loginListener);
    }

    /**
     * Foreground hook used during login and after a failed login. When FeatureSwitch allows it,
     * the check is deferred to a later main-thread message and then runs checkAutoLogin against
     * the activity that is current at that moment.
     */
    private final ActivityMonitor.ForegroundListener accountChangedCallback = new ActivityMonitor.ForegroundListener()
    {
        @Override
        public void onForeground()
        {
            if (FeatureSwitch.isEnabled())
            {
                // post 一次后再检查账号变更
                MainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 账号变更监听
                        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                        AccountChangeNotifier.getInstance().checkAutoLogin(activity);
                    }
                });
            }
        }

        @Override
        public void onBackground() {}
    };

    /**
     * 登录流程处理
     */
    public void startLoginFlow(Activity activity, boolean opensPopup, LoginListener listener)
    {
        // A fresh chain is built on every call. The first handler depends on whether the host is
        // the meta app; the finish, bind-phone, real-name interceptor and real-name handlers
        // follow in that order.
        LoginContext request = new LoginContext(activity, null, opensPopup);

        LoginHandler.LoginChainBuilder chain = new LoginHandler.LoginChainBuilder();

        chain.append(SdkLocator.getHelper().isMetaApp() ? new MetaAppLoginHandler() : new TokenLoginHandler());

        chain.append(new FinishLoginHandler());
        chain.append(new BindPhoneLoginHandler());
        chain.append(new RealNameInterceptor());
        chain.append(new RealNameLoginHandler());

        // build() returns the first link; calling login() on it starts the chain with the request
        // and the given listener.
        LoginHandler header = chain.build();

        header.login(request, listener);
    }
}
