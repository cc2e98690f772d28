/*
 * Counts down a minor's remaining play time on the main thread in one-second ticks, and shows a
 * limit dialog when it reaches zero. It also listens for foreground and background changes. If
 * time runs out while the app is in the background, limitPending defers the dialog until
 * onForeground. startCountdown resets the state and restarts the ticks, and the dialog is sent
 * through RealNameDialogManager with a RealNameLoginHandler built on the top activity.
 */
package app.meta.realname;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.lifecycle.ActivityMonitor;
import app.lifecycle.ActivityTracker;
import app.analytics.EventReporter;
import app.login.LoginContext;
import app.login.RealNameLoginHandler;
import app.util3.Logger;
import com.meta.android.mpg.account.constants.RealNameCheckType;

/**
 * 未成年人游戏剩余时长倒计时
 */
public class ChildPlayingTimer implements ActivityMonitor.ForegroundListener {
    /**
     * Lazily created with double-checked locking; the field is not volatile.
     */
    private static ChildPlayingTimer instance;

    /**
     * The text shown in the limit dialog, replaced on every startCountdown.
     */
    private String limitMessage;
    /* 两个flag都需要处理后才能显示限玩：应用在前台，达到限玩时长 */
    private boolean paused = false;
    /**
     * Set only when time ran out while the app was in the background, and cleared when the
     * deferred dialog is shown or a new countdown starts.
     */
    private boolean limitPending = false;

    /* 剩余时间ms */
    private long remainingMillis;

    private ChildPlayingTimer() {}

    public static ChildPlayingTimer getInstance() {
        if (instance == null) {
            synchronized (ChildPlayingTimer.class) {
                if (instance == null) {
                    instance = new ChildPlayingTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Each message is one tick that takes 1000 ms off. Example: 2500 becomes 1500 and then 500,
     * and the third tick reaches -500, so the limit fires after 3 seconds. Ticking keeps going in
     * the background, and after zero no further tick is scheduled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            remainingMillis -= 1000L;
            Logger.debug("RealNameTimeSurplusManager", "child playing time left:" + remainingMillis);
            if (remainingMillis <= 0) {
                if (paused) {
                    // 应用在后台，时间到了，等回到前台后再弹窗
                    limitPending = true;
                } else {
                    showLimitDialog();
                }
            } else {
                handler.sendEmptyMessageDelayed(1, 1000L);
            }
        };
    };

    private void showLimitDialog() {
        Activity act = ActivityTracker.getInstance().getTopActivity();
        // With no activity on top the dialog is skipped and limitPending stays false, so it is not
        // retried later.
        if (act == null) {
            return;
        }

        /**
         * 总时间用完后进行限制弹框
         */
        EventReporter.reportRealNameLimitDialogShow(RealNameCheckType.CHILD_PLAYING.getType());
        LoginContext context = new LoginContext(act);
        RealNameLoginHandler loginHandler = new RealNameLoginHandler();
        loginHandler.setContext(context);
        RealNameDialogManager.getInstance().showDialog(limitMessage, loginHandler);
    }

    @Override
    public void onForeground() {
        // Clearing paused lets a countdown that ends while in the foreground show the dialog at
        // once.
        paused = false;
        // 恢复前台时再弹窗
        if (limitPending) {
            limitPending = false;
            showLimitDialog();
        }
    }

    @Override
    public void onBackground() {
        paused = true;
    }

    /**
     * 开启实名计时
     *
     * @param timeLeft 剩余的时间ms
     * @param limitMessage 限制弹框显示的文案
     */
    public void startCountdown(long timeLeft, String limitMessage) {
        Logger.debug("RealNameTimeSurplusManager", "start countdown child playing time left:" + timeLeft);
        limitPending = false;
        // The timer registers for foreground and background events on every start, so pause
        // tracking begins with the countdown.
        ActivityMonitor.getInstance().addListener(this);
        remainingMillis = timeLeft;
        this.limitMessage = limitMessage;
        // Dropping queued ticks first keeps a restart from running two countdowns at once and
        // draining time twice as fast.
        handler.removeCallbacksAndMessages(null);
        // The first tick comes after one second, so a timeLeft of 1000 or less triggers the limit
        // on that first tick.
        handler.sendEmptyMessageDelayed(1, 1000L);
    }
}
