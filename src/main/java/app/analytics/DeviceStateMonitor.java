/*
 * Sends two analytics events on repeating five-minute timers while the app is in the foreground: a
 * device-state event, and a user-state event that runs only while an account is ready. One handler
 * drives both loops, keyed by message codes 1000 (user) and 2000 (device), and each report
 * reschedules itself. Background cancels both pending messages; foreground restarts the device
 * loop and, if the running flag is still set, the user loop.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.account.AccountManager;
import app.util3.FeatureSwitch;
import app.util3.Logger;

import app.lifecycle.ActivityMonitor;

public class DeviceStateMonitor {

    /**
     * Set while the user-state loop is active; background does not clear it, so the next
     * foreground resumes that loop.
     */
    private boolean running = false;

    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread needs a
     * Looper, and all scheduled reports run on it.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    reportUserState();
                    break;
                case 2000:
                    reportDeviceState();
                    break;
            }
        }
    };

    private ActivityMonitor.ForegroundListener listener = new ActivityMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            if (running) {
                reportUserState();
            }
            reportDeviceState();
        }

        @Override
        public void onBackground() {
            handler.removeMessages(1000);
            handler.removeMessages(2000);
        }
    };

    private DeviceStateMonitor() {
    }

    public static DeviceStateMonitor getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final DeviceStateMonitor instance = new DeviceStateMonitor();
    }

    /**
     * 注册sdk的生命周期监听
     */
    private void registerListener() {
        unregisterListener();
        ActivityMonitor.getInstance().addListener(listener);
    }

    private void unregisterListener() {
        ActivityMonitor.getInstance().removeListener(listener);
    }

    /**
     * 上报设备状态
     */
    public void start() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        registerListener();
        reportDeviceState();
    }

    /**
     * 上报用户状态，每5分钟上报一次
     */
    public void reportUserState() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        if (AccountManager.getInstance().isAccountReady()) {
            running = true;
            PlayEvents.createEvent("event_intermodal_sdk_user_state").send();
            // 5分钟后再次调用
            handler.sendEmptyMessageDelayed(1000, 5 * 1000 * 60L);
        } else {
            // Without a ready account the loop stops and the flag clears; it restarts only when
            // reportUserState is called again.
            running = false;
            Logger.error("退出登录了");
            handler.removeMessages(1000);
        }
    }

    private void reportDeviceState() {
        PlayEvents.createEvent("event_intermodal_sdk_device_state").send();
        // 每5分钟上报一次
        handler.sendEmptyMessageDelayed(2000, 5 * 1000 * 60L);
    }
}
