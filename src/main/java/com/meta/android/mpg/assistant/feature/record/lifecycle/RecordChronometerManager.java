/*
 * Ties the screen-recording state to one timer overlay per activity. register() hooks activity
 * lifecycle callbacks and an event listener. A record-start event starts RecordTimer and shows an
 * overlay on the last resumed activity, and each later resume shows or reuses that activity's
 * overlay while ScreenRecorder reports recording. Every tick pushes the formatted time to all
 * overlays in the map. Tapping an overlay stops the recording and timer, releases every overlay
 * and shows a completion dialog or toast, and an activity's overlay is also released when that
 * activity is destroyed.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.ui.dialog.ButtonDialogFragment;
import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.ActivityTracker;
import app.util3.Logger;
import app.util3.ScreenUtils;
import app.util3.ToastUtil;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorder;

import java.util.HashMap;
import java.util.Map;

public final class RecordChronometerManager {

    private ActivityLifecycleAdapter activityCallbacks;
    private EventListener recordListener;
    /**
     * Last resumed activity; it is not cleared on pause or destroy.
     */
    private Activity currentActivity;

    //保存Y以备下次位置还原
    protected static int savedY = -1;
    /**
     * One overlay per activity, filled by showOverlay() and emptied on destroy or when recording
     * finishes.
     */
    private final Map<Activity, ChronometerOverlay> overlays = new HashMap<>();

    private RecordChronometerManager() {

        activityCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);

            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);

                // showOverlay() returns at once when nothing is recording, so resuming while idle
                // only updates currentActivity.
                showOverlay(activity);

                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);


            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the entry before releasing it so no later tick reaches a released
                // overlay.
                ChronometerOverlay overlay = overlays.remove(activity);
                if (overlay != null) {
                    overlay.release();
                }

                super.onActivityDestroyed(activity);
            }
        };
        /**
         * 事件回调
         */
        recordListener = new EventListener() {
            @Override
            public void onEvent(Event event) {

                int type = event.getCode();
                // Only the record-start event is handled. It starts the timer and shows the overlay on
                // the current activity.
                if (type == ScreenRecorder.EVENT_RECORD_START) {
                    Logger.log("start record...");

                    startTimer();
                    if (currentActivity != null) {
                        //显示当前状态window
                        showOverlay(currentActivity);
                    }

                }
            }
        };
    }

    /**
     * 录制结束，停止录制
     */
    private void finishRecording() {
        // Order: stop the recorder, stop and reset the timer, release and clear every overlay,
        // then tell the user.
        ScreenRecorder.stopRecord();//停止录屏

        RecordTimer.getInstance().stop();

        //移除掉所有的边浮窗；如果有
        for (Activity activity : overlays.keySet()) {
            ChronometerOverlay overlay = overlays.get(activity);
            if (overlay != null) {
                overlay.release();
            }
        }
        overlays.clear();

        showFinishDialog();
    }

    private void showFinishDialog() {
        // Falls back to a toast when no usable activity can host the dialog.
        if (currentActivity == null || currentActivity.isFinishing()) {
            ToastUtil.showDefault("录制完成，请到相册中查看");
            return;
        }
        ButtonDialogFragment.ButtonDialogBuilder dialogBuilder = ButtonDialogFragment.newBuilder(currentActivity);
        dialogBuilder.setContent("录制完成，请到相册中查看");
        dialogBuilder.setSingleButton("好的");
        ButtonDialogFragment fragment = dialogBuilder.build();
        fragment.showDialog(currentActivity.getFragmentManager());
    }

    /**
     * 开始计时，并把时间更新到各个浮窗
     */
    private void startTimer() {

        //设置时间变化listener
        RecordTimer.getInstance().setListener(new RecordTimer.TickListener() {
            @Override
            public void onTick(String time) {
                Logger.log("计时开始了;" + time);
                // The listener is replaced on every start event, and each tick updates the text of
                // every overlay in the map.
                for (Activity activity : overlays.keySet()) {
                    ChronometerOverlay overlay = overlays.get(activity);
                    if (overlay != null) {
                        overlay.updateText(time);
                    }
                }

            }
        });

        // start() resets the count to zero, so a repeated start event while running keeps the
        // elapsed time.
        if (!RecordTimer.getInstance().isRunning()) {
            //开始计时
            RecordTimer.getInstance().start();
        }

    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance() call, when the JVM initializes this holder class.
         */
        public static final RecordChronometerManager instance = new RecordChronometerManager();
    }


    public static RecordChronometerManager getInstance() {
        return InstanceHolder.instance;
    }

    public void register() {
        ActivityTracker.getInstance().register(activityCallbacks);

        EventBus.getInstance().unregister(recordListener);

        //关注事件：录制开始标记
        EventBus.getInstance().register(recordListener);
    }

    /**
     * 显示浮窗，如未显示则先addView
     */
    public void showOverlay(Activity activity) {

        // Without an active recording nothing is created or shown.
        if (!ScreenRecorder.isRecording()) {
            //未开始录制
            return;
        }

        if (savedY == -1) {
            savedY = ScreenUtils.dp2px(activity, 20);
        }
        ChronometerOverlay chronometerOverlay;
        // Reuses the activity's overlay so repeated resumes do not stack windows.
        if (overlays.get(activity) == null) {
            chronometerOverlay = new ChronometerOverlay(activity);
            overlays.put(activity, chronometerOverlay);
        } else {
            chronometerOverlay = overlays.get(activity);
        }

        if (chronometerOverlay != null) {
            // Sets a new click listener on every call; a tap ends the whole recording.
            chronometerOverlay.setListener(new ChronometerOverlay.OverlayClickListener() {
                @Override
                public void onOverlayClick(View view) {
                    finishRecording();
                }
            });

            // Passes the current elapsed time so the overlay shows it at once instead of waiting
            // for the next tick.
            chronometerOverlay.show(RecordTimer.getInstance().getFormattedTime());
        }
    }
}
