package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import app.util3.AppContext;
import app.util3.MainThreadHandler;

/**
 * Asks the user for screen capture (MediaProjection) and starts ScreenRecorder with the answer.
 * Used from the permission activity (scene 10002) and by the capture request.
 */
public class ScreenRecordManager {

    public static final int REQUEST_CODE_CAPTURE = 1012;

    /**
     * After consent the permission screen is still closing; the recording starts once the game is
     * back in front.
     */
    private static final long START_DELAY_MS = 500L;

    private static class InstanceHolder {
        private static final ScreenRecordManager INSTANCE = new ScreenRecordManager();
    }

    public static ScreenRecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ScreenRecordManager() {
    }

    public boolean hasProjection() {
        return ScreenRecorder.hasProjection();
    }

    public void requestPermission(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
    }

    /**
     * From Android 10 on the consent goes through ScreenRecordService, which comes back to
     * onServiceResult once in the foreground.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle options) {
        onConsent(requestCode, resultCode, data, options);
    }

    void onConsent(int requestCode, int resultCode, Intent data, Bundle options) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ScreenRecordService.start(AppContext.getContext(), requestCode, resultCode, data, options);
        } else {
            onServiceResult(requestCode, resultCode, data, options);
        }
    }

    /**
     * Takes the consent result and starts recording; {@code options} go with the start event.
     */
    public void onServiceResult(int requestCode, int resultCode, Intent data, Bundle options) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Context context = AppContext.getContext();
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ScreenRecorder.setProjection(manager.getMediaProjection(resultCode, data));
        startRecord(options, START_DELAY_MS);
    }

    public void startRecord(final Bundle options, long delayMs) {
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenRecorder.startRecord(AppContext.getContext(), options);
            }
        }, delayMs);
    }
}
