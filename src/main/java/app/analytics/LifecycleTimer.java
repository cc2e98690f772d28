/*
 * Runs a 60-second heartbeat while the app is in the foreground; each heartbeat, when the feature
 * switch is on and an account is ready, clears the account repository. start registers a
 * foreground listener and starts the timer at once. Foreground restarts the timer and records
 * startTime; background sends one last heartbeat if at least 20 seconds have passed since then,
 * then cancels the timer.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.account.AccountManager;
import app.util3.FeatureSwitch;
import app.util3.Logger;

import app.lifecycle.ActivityMonitor;

public class LifecycleTimer {

    // 上次进入生命周期
    private long startTime = 0;
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                sendHeartbeat();

                // Reschedules itself, so heartbeats repeat every 60,000 ms until cancelled.
                handler.sendEmptyMessageDelayed(1002, 60 * 1000);
            }
        }
    };

    private ActivityMonitor.ForegroundListener listener = new ActivityMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            resetHeartbeat();
        }

        @Override
        public void onBackground() {
            long seconds = elapsedSeconds(startTime, SystemClock.elapsedRealtime());

            // For example startTime 100,000 ms and now 125,500 ms give 25 seconds, so a heartbeat
            // is sent.
            if (seconds >= 20) {
                sendHeartbeat();
            }
            cancelHeartbeat();
        }
    };

    // --------public static method --------

    public static long elapsedSeconds(long start, long end) {
        long diff = end - start;
        // Negative gaps and gaps over 86,400,000 ms (one day) yield 0, so a foreground stint
        // longer than a day sends no final heartbeat.
        if (diff < 0 || diff > 24 * 60 * 60 * 1000) {
            return 0;
        }
        return diff / 1000;
    }

    private void registerLifecycle() {
        if (!FeatureSwitch.isEnabled()) {
            Logger.debug("注册全局生命周期服务");
            return;
        }
        // 先注销,为了保证不可能存在多次注册
        ActivityMonitor.getInstance().removeListener(listener);
        ActivityMonitor.getInstance().addListener(listener);
    }

    private void cancelHeartbeat() {
        handler.removeMessages(1002);
    }

    private void resetHeartbeat() {
        handler.removeMessages(1002);
        // 每60秒发送一次心跳
        handler.sendEmptyMessageDelayed(1002, 60 * 1000);
        startTime = SystemClock.elapsedRealtime();
    }

    public static LifecycleTimer getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final LifecycleTimer instance = new LifecycleTimer();
    }

    private LifecycleTimer() {

    }

    private void sendHeartbeat() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        if (AccountManager.getInstance().isAccountReady()) {
            AccountManager.getInstance().clearRepository();
        }
    }

    public synchronized void start() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        registerLifecycle();
        resetHeartbeat();
    }
}
