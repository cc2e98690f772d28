/*
 * start packs the consent result and options into an intent and starts this service in the
 * foreground. onStartCommand posts its notification, enters the foreground, then unpacks the
 * intent and calls ScreenRecordManager.onServiceResult. ScreenRecorder calls stop after a
 * recording ends or fails to start. Entering the foreground comes before the hand-off because the
 * projection is taken inside onServiceResult.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

/**
 * From Android 10 on a screen capture may only be taken while a foreground service of the
 * media-projection kind runs: this service goes to the foreground with the user's consent result
 * and hands it to ScreenRecordManager.onServiceResult. It stops when the recording ends.
 */
public class ScreenRecordService extends Service {

    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_RESULT_DATA = "result_data";
    private static final String EXTRA_OPTIONS = "options";
    private static final String CHANNEL_ID = "mpg_screen_record";
    private static final int NOTIFICATION_ID = 1011;

    static void start(Context context, int requestCode, int resultCode, Intent data, Bundle options) {
        Intent intent = new Intent(context, ScreenRecordService.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, data);
        intent.putExtra(EXTRA_OPTIONS, options);
        // startForegroundService obliges the service to call startForeground soon after starting,
        // which onStartCommand does first.
        context.startForegroundService(intent);
    }

    static void stop(Context context) {
        context.stopService(new Intent(context, ScreenRecordService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists is allowed, so every start may run this.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("正在录屏")
                .build();
        // The three-argument startForeground with a service type exists from Android 10 on; below
        // it the older two-argument form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // With no intent, the service stays in the foreground without starting a recording.
        if (intent != null) {
            // Missing extras fall back to 0 and null; 0 is not RESULT_OK, so onServiceResult then
            // returns without recording.
            ScreenRecordManager.getInstance().onServiceResult(intent.getIntExtra(EXTRA_REQUEST_CODE, 0),
                    intent.getIntExtra(EXTRA_RESULT_CODE, 0),
                    (Intent) intent.getParcelableExtra(EXTRA_RESULT_DATA),
                    intent.getBundleExtra(EXTRA_OPTIONS));
        }
        // The system will not recreate the service after killing it, since a restart would carry
        // no consent to pass on.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
