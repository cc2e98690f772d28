/*
 * All state is static and guarded by the class lock. setProjection must come first; startRecord
 * turns the kept projection into a prepared MediaRecorder and a virtual display, and stopRecord
 * tears both down. A non-null recorder marks a recording in progress, and a non-null projection
 * marks consent that is ready to use. Every stop or failed start releases the projection, so each
 * recording needs fresh consent.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import app.event.EventBus;
import app.util3.AppContext;
import app.util3.ExecutorProvider;
import app.util3.Logger;
import app.util3.MainThreadHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen into an MP4 video: the granted MediaProjection mirrors the screen onto a
 * virtual display that draws into a MediaRecorder surface, with the microphone as sound. The
 * finished video goes to the phone's Movies album. Event 2001 is posted when a recording starts.
 */
public final class ScreenRecorder {

    public static final int EVENT_RECORD_START = 2001;

    private static MediaProjection projection;
    private static MediaRecorder recorder;
    private static VirtualDisplay display;
    private static File outputFile;
    private static Context appContext;

    private ScreenRecorder() {
    }

    /**
     * Keeps the projection granted by the user; a projection stopped by the system ends the
     * recording.
     */
    static synchronized void setProjection(final MediaProjection mediaProjection) {
        if (recorder != null) {
            // One recording at a time: the running one keeps its projection.
            mediaProjection.stop();
            return;
        }
        // An earlier projection that was granted but never used is stopped before being replaced.
        releaseProjection();
        projection = mediaProjection;
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // Stops of a projection that has since been replaced or released are ignored, so
                // only the current one ends a recording.
                if (projection == mediaProjection) {
                    stopRecord();
                }
            }
        }, MainThreadHandler.getHandler());
    }

    static synchronized boolean hasProjection() {
        return projection != null;
    }

    public static synchronized boolean isRecording() {
        return recorder != null;
    }

    /**
     * Starts recording with the kept projection. {@code extras} go with event 2001.
     */
    static synchronized boolean startRecord(Context context, Bundle extras) {
        // This fails without consent or while a recording runs, and changes nothing in either
        // case.
        if (projection == null || recorder != null) {
            return false;
        }
        // The application context is kept for publish in stopRecord, which runs after this call
        // has returned.
        appContext = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The encoder wants even sizes.
        int width = metrics.widthPixels & ~1;
        // Clearing the lowest bit rounds odd sizes down, so 1080 x 2341 becomes 1080 x 2340.
        int height = metrics.heightPixels & ~1;
        File file = createOutputFile(appContext);
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then output format, then file, encoders and
            // sizes, then prepare. Setting them out of order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            // This is 5 bits per pixel per second, so 1080 x 2340 gives 12,636,000 bps, about 12.6
            // Mbps.
            mediaRecorder.setVideoEncodingBitRate(width * height * 5);
            mediaRecorder.prepare();
            // The display is created after prepare, when the recorder's input surface exists, and
            // mirroring onto that surface feeds the encoder.
            display = projection.createVirtualDisplay("mpg_screen_record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            // A failed start releases the recorder and any display made, gives the projection
            // back, stops the service and deletes the file, so a retry needs new consent.
            Logger.e("screen record start failed", e);
            mediaRecorder.release();
            releaseProjection();
            stopService();
            file.delete();
            return false;
        }
        // Fields are set only after start succeeds, so isRecording stays false on the failed path.
        recorder = mediaRecorder;
        outputFile = file;
        // This is posted while the class lock is held, with the extras unchanged and possibly
        // null.
        EventBus.getInstance().post(EVENT_RECORD_START, extras);
        return true;
    }

    /**
     * Ends the recording, gives the projection back and puts the video into the album.
     */
    public static synchronized void stopRecord() {
        // The file is taken before outputFile is cleared, because publish or delete needs it
        // afterwards.
        File file = outputFile;
        boolean saved = false;
        // With no recording in progress this still releases any kept projection and stops the
        // service, so it also cancels unused consent.
        if (recorder != null) {
            try {
                recorder.stop();
                saved = true;
            } catch (RuntimeException e) {
                // Stopped before any frame was written: the file holds no video.
                Logger.e("screen record stop failed", e);
            }
            recorder.release();
            recorder = null;
        }
        outputFile = null;
        releaseProjection();
        stopService();
        if (file != null) {
            if (saved) {
                // The file is non-null only after a successful start, which also set appContext.
                publish(appContext, file);
            } else {
                file.delete();
            }
        }
    }

    private static void releaseProjection() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            // projection is cleared before stop(), so the onStop callback sees a different
            // projection and does not call stopRecord again.
            MediaProjection mediaProjection = projection;
            projection = null;
            mediaProjection.stop();
        }
    }

    private static void stopService() {
        // Below Android 10 the service is never started, so there is nothing to stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ScreenRecordService.stop(AppContext.getContext());
        }
    }

    /**
     * Below Android 10 the video is written straight into the shared Movies folder (storage
     * permission was asked for); from 10 on it is written to the app's own folder and copied into
     * the album when done.
     */
    private static File createOutputFile(Context context) {
        // Locale.US keeps the digits ASCII whatever the device language.
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        File dir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files folder is used instead.
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        // A folder that cannot be made shows up later, when the recorder fails to open the file.
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void publish(final Context context, final File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 the file already sits in the shared Movies folder, so a media scan
            // is enough to list it.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                    new String[]{"video/mp4"}, null);
            return;
        }
        // The copy runs on the IO executor, off the caller's thread and outside the class lock.
        ExecutorProvider.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                // The album row is created first, and the copy then fills it; a null uri leaves
                // the private file in place.
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return;
                }
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = resolver.openOutputStream(uri)) {
                    int n;
                    // For a nonempty buffer read blocks for at least one byte, so the loop ends
                    // only at end of stream (-1).
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    // The private file is deleted only after the whole copy succeeds; on failure
                    // it stays, and the half-written album row is removed.
                    file.delete();
                } catch (Exception e) {
                    Logger.e("screen record save failed", e);
                    resolver.delete(uri, null, null);
                }
            }
        });
    }
}
