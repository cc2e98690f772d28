/*
 * Counts whole seconds on a Handler bound to the main looper and reports each value to one
 * listener as a formatted string. start() resets the count and posts the first tick at once. Each
 * tick reports, then increments and reschedules itself one second later while running. stop()
 * removes the pending tick and resets the count, and getInstance() creates the shared instance on
 * first use.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class RecordTimer {


    private static RecordTimer instance;
    private Handler handler;
    private Runnable tickRunnable;
    private TickListener listener; // 时间监听器
    /**
     * Seconds since start(). Each tick reports before incrementing, so the first report is 00:00.
     */
    private int seconds; // 当前秒数
    private boolean running; // 计时器状态


    public RecordTimer() {
        handler = new Handler(Looper.getMainLooper());
        // 每秒更新的任务
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                String timeStr = formatTime(seconds);
                notifyTick(timeStr); // 通知监听器

                if (running) {
                    seconds++;
                    handler.postDelayed(this, 1000); // 每秒更新
                } else {
                    // Reached only if a tick was already queued when running turned false; no new
                    // tick is posted.
                    handler.removeCallbacks(this);
                }
            }
        };

    }

    private void notifyTick(String timeStr) {
        if (listener != null) {
            listener.onTick(timeStr);
        }
    }

    // 单例模式
    public static RecordTimer getInstance() {
        if (instance == null) {
            instance = new RecordTimer();
        }
        return instance;
    }

    // 时间格式化方法
    private static String formatTime(int totalSeconds) {
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; 125 has no hours
        // and is shown as 02:05.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int secs = totalSeconds % 60;

        // A fixed locale keeps the digit format the same whatever the device language is.
        return hours > 0
                ? String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    // 获取当前格式化时间
    public String getFormattedTime() {
        return formatTime(seconds);
    }

    // 设置时间监听器
    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    // 开始计时
    public void start() {
        running = true;
        seconds = 0; // 重置时间
        // A zero delay still posts the tick, so it runs on a later pass of the main loop, not
        // inside start().
        handler.postDelayed(tickRunnable, 0); // 立即开始
    }

    // 停止计时
    public void stop() {
        // Removing the pending tick first stops the counter from rescheduling itself; seconds
        // returns to zero.
        handler.removeCallbacks(tickRunnable);
        running = false;
        seconds = 0;
    }

    // 检查运行状态
    public boolean isRunning() {
        return running;
    }

    // 时间监听器接口
    interface TickListener {

        /**
         * Called on the main thread with the formatted time, e.g. 02:05.
         */
        void onTick(String timeStr);
    }
}
