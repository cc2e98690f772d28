package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;

/**
 * Starts a recording straight away when screen capture is already granted and idle.
 */
public final class RecordController {

    private RecordController() {
    }

    public static boolean isReady() {
        return ScreenRecorder.hasProjection() && !ScreenRecorder.isRecording();
    }

    public static void start(Activity activity) {
        ScreenRecorder.startRecord(activity, null);
    }
}
