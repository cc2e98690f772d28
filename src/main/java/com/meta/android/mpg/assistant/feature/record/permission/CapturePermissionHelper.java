/*
 * Starts screen capture or recording when permission is already held; otherwise opens
 * ScreenCapturePermissionActivity with a scene code and an optional extra bundle. Both request
 * paths share a single static callback. The permission flow reports back through notifyGranted,
 * notifyCanceled or notifyError, which forward to whichever callback was registered last.
 */
package com.meta.android.mpg.assistant.feature.record.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.record.RecordController;
import com.meta.android.mpg.assistant.feature.record.ScreenRecordManager;

public class CapturePermissionHelper {
    public static String SCENE_KEY = "scene";

    public static String EXTRA_EXTEND_DATA_KEY = "extra_extend_data";

    /**
     * Holds only the most recent caller's callback, so a second request made before the first
     * finishes replaces it.
     */
    private static PermissionCallback callback;

    public static void requestCapture(Activity activity, Bundle extendData, PermissionCallback callback1) {
        CapturePermissionHelper.callback = callback1;
        // Runs only on API 21 and higher; below that the callback is stored but nothing is
        // notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ScreenRecordManager.getInstance().hasProjection()) {
                notifyGranted();
                ScreenRecordManager.getInstance().startRecord(extendData, 500L);
            } else {
                startPermissionActivity(activity, 10002, extendData);
            }
        }
    }

    public static void requestPermission(Activity activity, PermissionCallback callback1) {
        CapturePermissionHelper.callback = callback1;
        if (RecordController.isReady()) {
            notifyGranted();
            RecordController.start(activity);
        } else {
            startPermissionActivity(activity, 10001, null);
        }
    }

    private static void startPermissionActivity(Activity activity, int scene, Bundle extendData) {
        Intent intent = new Intent(activity, ScreenCapturePermissionActivity.class);
        intent.putExtra(SCENE_KEY, scene);
        intent.putExtra(EXTRA_EXTEND_DATA_KEY, extendData);
        activity.startActivity(intent);
    }

    /**
     * Leaves the callback registered after a grant, whereas cancel and error clear it, so each of
     * those reaches a given registration at most once.
     */
    public static void notifyGranted() {
        if (callback != null) callback.onGranted();
    }

    public static void notifyCanceled() {
        if (callback != null) {
            callback.onCanceled();
            callback = null;
        }
    }

    public static void notifyError(String error, int code) {
        if (callback != null) {
            callback.onError(error, code);
            callback = null;
        }
    }

    public interface PermissionCallback {

        void onGranted();

        void onCanceled();

        void onError(String error, int code);
    }

    /**
     * No-op callback for callers that do not need the outcome.
     */
    public static class EmptyCallback implements PermissionCallback {
        @Override
        public void onGranted() {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onError(String error, int code) {

        }
    }
}
