/*
 * Measures play time on the since-boot clock and reports it in two streams. A global start mark
 * under user_time is set whenever tracking begins and is settled by reportPreviousSession. A
 * per-account mark, under effect_user_time_ plus the uuid, is kept only while activated and is
 * settled by endTracking as an effective-play event. start registers for foreground changes and
 * runs a five-second heartbeat; going to background settles both marks and stops the heartbeat,
 * and returning to foreground sets fresh marks and restarts it. In foreground, every 15 minutes of
 * heartbeats settles and restarts both marks, so a long session is reported in slices.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.account.AccountManager;
import app.lifecycle.ActivityMonitor;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.FeatureSwitch;
import app.util3.Logger;
import app.util3.StringUtil;
import app.util3.TimeUtil;

/**
 * 有效游戏用户统计
 */
public class PlayTimeTracker {

    private static final int WHAT_HEARTBEAT = 1001;
    private static final long HEARTBEAT_INTERVAL_MS = 5000;
    private static final long REPORT_INTERVAL_MS = 1000 * 60 * 15;
    /**
     * 24 hours in milliseconds (86,400,000); secondsBetween yields 0 for any longer span.
     */
    private static final long MAX_DURATION_MS = 1000 * 60 * 60 * 24;

    /**
     * Application进程是否处于前台
     */
    private boolean foreground = true;
    /**
     * 前台累计时长，达到 REPORT_INTERVAL_MS 时定时上报
     */
    private long accumulatedTime = 0;
    /**
     * Gates the per-account mark: while false, nothing saves, settles or sends it.
     */
    private boolean trackingActive = false;
    private long trackStartTime = 0;

    private PlayTimeTracker() {
    }

    /**
     * The instance is created on the first call, through the holder class. The heartbeat handler
     * binds to the looper of the thread making that call, so that thread must have a Looper.
     */
    public static PlayTimeTracker getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final PlayTimeTracker instance = new PlayTimeTracker();
    }

    /**
     * The flag is set first because saveEffectiveStartIfActive does nothing while it is false.
     */
    public void activate() {
        trackingActive = true;
        saveEffectiveStartIfActive();
    }

    /**
     * The running effective session is settled before the flag is cleared; in the reverse order,
     * endTracking and reportPlayTime would both return early and nothing would be reported.
     */
    public void deactivate() {
        endTracking();
        trackingActive = false;
    }

    /**
     * Repeated calls add the listener only once and queue only one heartbeat, since both are
     * removed before being added again; each call still resets the global mark to now.
     */
    public synchronized void start() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        registerLifecycle();
        scheduleHeartbeat();
        beginTracking();
    }

    /**
     * 上报上一个游戏时长
     */
    public synchronized void reportPreviousSession() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        // Zero means no mark is stored. The mark is cleared before reporting so the same span is
        // not counted twice, and a zero-second result is still reported.
        long startTime = loadUserTime();
        long endTime = SystemClock.elapsedRealtime();

        if (startTime > 0) {
            long playTimeInSecond = secondsBetween(startTime, endTime);
            clearUserTime();
            Logger.debug("用户游戏时长计算结束:" + playTimeInSecond + "s", ", duration=" + TimeUtil.secondsBetween(startTime, SystemClock.elapsedRealtime()));
            EventReporter.reportUserPlayTime(playTimeInSecond);
        }
    }

    /**
     * 恢复有效统计
     */
    private void resumeTracking() {
        beginTracking();
        saveEffectiveStartIfActive();
    }

    /**
     * 结算并上报游戏时长
     */
    private void stopAndReport() {
        // The global mark is settled before the per-account one, and each stream clears its own
        // stored mark after reading it.
        reportPreviousSession();
        endTracking();
    }

    private void onHeartbeat() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        // Only foreground heartbeats count, so 15 minutes is 180 foreground ticks of 5,000 ms.
        if (foreground) {
            // 每执行一次叠加5000
            accumulatedTime += HEARTBEAT_INTERVAL_MS;
        }

        // 15分钟触发一次游戏时长上报
        if (accumulatedTime >= REPORT_INTERVAL_MS) {
            Logger.debug("定时上报时长");
            // The counter is reset before settling, so the next slice starts from zero;
            // resumeTracking then opens new marks at the moment the old ones closed.
            accumulatedTime = 0;
            stopAndReport();
            resumeTracking();
        }
    }

    private void registerLifecycle() {
        if (!FeatureSwitch.isEnabled()) {
            Logger.debug("注册全局生命周期服务");
            return;
        }
        ActivityMonitor.getInstance().removeListener(lifecycleListener);
        ActivityMonitor.getInstance().addListener(lifecycleListener);
    }

    private synchronized void scheduleHeartbeat() {
        heartbeat.removeMessages(WHAT_HEARTBEAT);
        heartbeat.sendEmptyMessageDelayed(WHAT_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
    }

    private synchronized void beginTracking() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        trackStartTime = SystemClock.elapsedRealtime();
        saveUserTime(trackStartTime);
        Logger.debug("开始游戏时长统计:" + trackStartTime);
    }

    private synchronized void endTracking() {
        Logger.debug("stopEffectiveUserGameTimeTrack:");

        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        if (!trackingActive) {
            return;
        }

        // With an empty uuid the load returns 0 and nothing is reported. The key uses the uuid
        // current at this call, so it reads the mark of the account signed in now.
        long startTime = loadEffectiveStartTime();
        Logger.debug("startTime:" + startTime);
        if (startTime > 0) {
            long endTime = SystemClock.elapsedRealtime();
            long duration = secondsBetween(startTime, endTime);
            Logger.debug("有效用户游戏时长统计结束:" + duration + "s");
            clearStoredStartTime();
            reportPlayTime(duration);
        }
    }

    private synchronized void saveEffectiveStartIfActive() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        if (!trackingActive) {
            return;
        }

        long currentTime = SystemClock.elapsedRealtime();
        saveEffectiveStartTime(currentTime);
    }

    /**
     * Sends the effective-play event with play_time in whole seconds; zero or negative durations
     * and inactive tracking send nothing.
     */
    private void reportPlayTime(long playTime) {
        if (!trackingActive || playTime <= 0) {
            return;
        }
        EventBuilder builder = PlayEvents.createEvent("event_intermodal_sdk_effective_user_play_time");
        builder.put("play_time", playTime);
        builder.send();
    }

    /**
     * Also resets the 15-minute counter, so a visit to background restarts the slice window.
     */
    private synchronized void stopHeartbeat() {
        heartbeat.removeMessages(WHAT_HEARTBEAT);
        accumulatedTime = 0;
    }

    private void saveUserTime(long currentTime) {
        CacheStore.putLong(AppContext.get(), "user_time", currentTime);
    }

    private long loadUserTime() {
        return CacheStore.getLong(AppContext.get(), "user_time", 0L);
    }

    private void saveEffectiveStartTime(long currentTime) {
        String id = AccountManager.getInstance().getUuid();
        if (StringUtil.isEmpty(id)) {
            return;
        }
        CacheStore.putLong(AppContext.get(), String.format("effect_user_time_%s", id), currentTime);
    }

    private long loadEffectiveStartTime() {
        String id = AccountManager.getInstance().getUuid();
        if (StringUtil.isEmpty(id)) {
            return 0;
        }
        return CacheStore.getLong(AppContext.get(), String.format("effect_user_time_%s", id), 0L);
    }

    private void clearUserTime() {
        CacheStore.remove(AppContext.get(), "user_time");
    }

    private void clearStoredStartTime() {
        String id = AccountManager.getInstance().getUuid();
        if (StringUtil.isEmpty(id)) {
            return;
        }
        String key = String.format("effect_user_time_%s", id);
        CacheStore.remove(AppContext.get(), key);
    }

    /**
     * Worked example: start 10,000 and end 75,500 give 65,500 ms, which truncates to 65 s. A
     * negative span gives 0; elapsedRealtime counts from boot, so a mark saved before a reboot
     * produces one. A span above 24 hours also gives 0.
     */
    public static long secondsBetween(long start, long end) {
        long duration = end - start;
        return (duration < 0 || duration > MAX_DURATION_MS) ? 0 : (duration / 1000);
    }

    /**
     * After running onHeartbeat, each handled tick posts the next one, so the chain runs until
     * stopHeartbeat removes the queued message.
     */
    private final Handler heartbeat = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_HEARTBEAT) {
                onHeartbeat();
                // 每个 HEARTBEAT_INTERVAL_MS 执行一次
                heartbeat.sendEmptyMessageDelayed(WHAT_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
            }
        }
    };

    private ActivityMonitor.ForegroundListener lifecycleListener = new ActivityMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            Logger.debug("回到前台，开始统计游戏时长");
            // Fresh marks start here, so time spent in background is never counted.
            foreground = true;
            resumeTracking();
            scheduleHeartbeat();
        }

        @Override
        public void onBackground() {
            Logger.debug("退到后台，停止时长统计，开始上报数据");
            // The flag is cleared first; after settling, stopHeartbeat drops the queued tick and
            // the 15-minute count.
            foreground = false;
            stopAndReport();
            stopHeartbeat();
        }
    };
}
