/*
 * Shows a reminder panel for the latest player message and holds that work back while the app is
 * in the background. registerListener subscribes to foreground and background events and posts
 * checkRunnable five seconds later; the runnable either fetches at once or sets pendingRefresh for
 * onForeground to act on. fetchAccount drops both subscriptions before loading. If the result is
 * non-null and app.account.AccountManager reports ready, setPendingAccount stores it and either
 * shows the panel or sets pendingShow. The inBackground, pendingRefresh, pendingShow and
 * pendingAccount fields are shared by these steps without any locking.
 */
package account.ui;

import android.app.Activity;

import app.floatball.FloatBallController;
import app.floatball.FloatBallPrefs;
import app.lifecycle.ActivityMonitor;
import app.lifecycle.ActivityTracker;
import app.message.MessageManager;
import app.util3.MainThreadHandler;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class AccountManager implements ActivityMonitor.ForegroundListener {
    private static AccountManager instance;
    /**
     * Updated by onBackground and onForeground; decides whether fetching and showing run now or
     * are deferred.
     */
    private boolean inBackground = false;
    private boolean pendingRefresh = false;
    private boolean pendingShow = false;
    /**
     * The message waiting to be shown. It is cleared only after the panel is actually shown, so it
     * survives a show attempt made while no activity is current.
     */
    private PlayerMessage pendingAccount;

    private AccountManager() {
    }

    /**
     * Consumes the flag that setPendingAccount sets in the background, clearing it first so one
     * deferral leads to at most one show attempt.
     */
    private void showPendingAccount() {
        if (pendingShow) {
            pendingShow = false;
            showAccountPanel();
        }
    }

    private void setPendingAccount(PlayerMessage message) {
        this.pendingAccount = message;
        if (inBackground) {
            pendingShow = true;
        } else {
            showAccountPanel();
        }
    }

    /**
     * Removes the delayed check and the lifecycle subscription before loading, so neither
     * checkRunnable nor onForeground can start another load until registerListener runs again.
     */
    private void fetchAccount() {
        //移除核对检查回调
        unregisterListener();
        MessageManager requester = new MessageManager();
        requester.loadLatestMessage(new ResultCallback<PlayerMessage>() {
            @Override
            public void onSuccess(PlayerMessage result) {
                if (result != null) {
                    // The result is dropped unless the account layer reports ready.
                    if (app.account.AccountManager.getInstance().isAccountReady()) {
                        setPendingAccount(result);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * Stores the need-read flag and turns on every float-ball red dot; exitAccountMode reverses
     * both.
     */
    private void enterAccountMode() {
        //开始检查消息是否存在，存在的话需要将入口小球隐藏
        FloatBallPrefs.setNeedReadDot(true);
        FloatBallController.getInstance().showAllRedDots();
    }

    private void showAccountPanel() {
        // Red dots are turned on even when the panel can't be shown below, for example when there
        // is no current activity.
        enterAccountMode();
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        PlayerMessage message = pendingAccount;
        if (message != null && activity != null) {
            AccountPanel.show(activity, message);
            //重置
            pendingAccount = null;
        }
    }

    private void refreshIfPending() {
        if (pendingRefresh) {
            pendingRefresh = false;
            fetchAccount();
        }
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posted by registerListener. In the background it only marks pendingRefresh, so the fetch
     * waits until onForeground.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (inBackground) {
                pendingRefresh = true;
            } else {
                fetchAccount();
            }
        }
    };

    @Override
    public void onForeground() {
        // inBackground is cleared first, so a fetch started by refreshIfPending shows its result
        // directly instead of deferring again.
        inBackground = false;
        //从后台切过来，直接刷新
        refreshIfPending();
        showPendingAccount();
    }

    @Override
    public void onBackground() {
        inBackground = true;
    }

    /**
     * Cancels the delayed check and stops lifecycle callbacks; pendingRefresh, pendingShow and
     * pendingAccount are left unchanged.
     */
    public void unregisterListener() {
        MainThreadHandler.getHandler().removeCallbacks(checkRunnable);
        ActivityMonitor.getInstance().removeListener(this);
    }

    public void exitAccountMode() {
        //不需要检查消息是否存在，存在的话需要将入口小球显示
        FloatBallPrefs.setNeedReadDot(false);
        FloatBallController.getInstance().hideAllRedDots();
    }

    /**
     * Subscribes to lifecycle changes and schedules checkRunnable 5000 ms later on the main-thread
     * handler; unregisterListener undoes both.
     */
    public void registerListener() {
        //注册前后台切换回调
        ActivityMonitor.getInstance().addListener(AccountManager.this);
        //延迟任务，拉取消息
        MainThreadHandler.getHandler().postDelayed(checkRunnable, 5000L);
    }
}
