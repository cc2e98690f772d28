/*
 * Static entry points for screen capture consent under request code 1011. requestPermission opens
 * the system capture dialog. The two result methods pass only answers with that code on to
 * ScreenRecordManager, which checks the answer and starts recording.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Screen capture consent asked for through an activity (scene 10001); the answer starts
 * ScreenRecorder through ScreenRecordManager.
 */
public final class ScreenRecordHelper {

    public static final int REQUEST_CODE = 1011;

    private ScreenRecordHelper() {
    }

    public static boolean hasPermission() {
        return ScreenRecorder.hasProjection();
    }

    public static void requestPermission(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, such as ScreenRecordManager's 1012, are ignored here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The options passed on are null, so event 2001 carries no extras on this path.
        ScreenRecordManager.getInstance().onConsent(requestCode, resultCode, data, null);
    }

    public static void onServiceResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        ScreenRecordManager.getInstance().onServiceResult(requestCode, resultCode, data, null);
    }
}
