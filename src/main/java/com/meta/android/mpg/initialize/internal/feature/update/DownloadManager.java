/*
 * Downloads an update package through a builder from DownloadFactory, saves it under a
 * version-specific file name and starts the system installer when the download succeeds. Start,
 * progress, failure and success are fanned out to registered DownloadListener instances through
 * MainThreadHandler.post. One shared instance holds the listener set, so listeners added with
 * addListener before startDownload receive the events until removed. The download directory
 * depends on the platform level, and installApk picks the matching Uri form for it.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.util3.AppContext;
import app.util3.MainThreadHandler;
import app.util3.ApkChecker;

import shared.base.core.common.kit.listener.CompletionListener;
import sdk.base.app.core.common.callback.TaskRef;
import shared.base.core.common.kit.listener.CountListener;
import shared.base.core.common.kit.listener.FirstProgressListener;
import shared.base.core.common.kit.listener.ProgressListener;

import cloud.telvonor.api.ExtendedSaveRequestBuilder;

import com.meta.android.mpg.shared.data.model.GameUpdateInfo;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.StorageNotEnoughException;
import com.meta.download.DownloadFactory;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloadManager {

    /**
     * Shared by all notify methods; each posted Runnable iterates this same set, not a snapshot,
     * at the time it runs.
     */
    private Set<DownloadListener> listeners = new HashSet<>();
    private static DownloadManager instance;

    /**
     * Events a download client receives; the notify methods call them inside Runnables handed to
     * MainThreadHandler.post.
     */
    interface DownloadListener {

        void onDownloadStarted();

        void onDownloadSuccess(File apkFile);

        void onDownloadFailed(long errorCode, String errorMsg);

        void onDownloadProgress(int progress);
    }

    private void notifyProgress(final int progress) {
        final Set<DownloadListener> list = listeners;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : list) {
                    listener.onDownloadProgress(progress);
                }
            }
        });
    }

    private void notifyFailed(final long errorCode, final String msg) {
        final Set<DownloadListener> list = listeners;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : list) {
                    listener.onDownloadFailed(errorCode, msg);
                }
            }
        });
    }

    private void notifyStarted() {
        final Set<DownloadListener> list = listeners;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : list) {
                    listener.onDownloadStarted();
                }
            }
        });
    }

    private DownloadManager() {
    }

    /**
     * Created lazily on first call and reused afterwards, so every caller shares one listener set.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private void notifySuccess(final File file) {
        final Set<DownloadListener> list = listeners;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : list) {
                    listener.onDownloadSuccess(file);
                }
            }
        });
    }

    public File getDownloadDir() {
        File file;
        // Below platform level 24 the file goes in app-specific external storage, falling back to
        // internal storage when that is absent; from 24 on it goes in internal files.
        if (Build.VERSION.SDK_INT < 24) {
            file = getExternalDownloadDir();
        } else {
            file = getInternalDownloadDir();
        }
        return file;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void installApk(File apkFile) {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the application context, not an Activity, starts the
            // installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content Uri that FileProvider returns.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From level 24 on, a file Uri cannot be passed to another app, so the file is
                // shared through FileProvider under the package name plus ".mpg_download"; that
                // authority has to match a provider declared in the manifest.
                String authority = AppContext.getContext().getPackageName() + ".mpg_download";
                uri = FileProvider.getUriForFile(AppContext.getContext(), authority, apkFile);
            } else {
                uri = Uri.fromFile(apkFile);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            AppContext.getContext().startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDownloaded(GameUpdateInfo info) {
        File apkFile = getApkFile(info);
        // A file that exists but fails ApkChecker counts as not downloaded, so the caller
        // downloads again.
        return apkFile.exists() && ApkChecker.isApkValid(AppContext.getContext(), apkFile.getAbsolutePath());
    }

    public File getInternalDownloadDir() {
        return new File(AppContext.getContext().getFilesDir(), "Download");
    }

    public void startDownload(GameUpdateInfo info) throws FileException, InvalidException, NullException {
        final File apkFile = getApkFile(info);
        // Creates the download directory when it is missing.
        if (!apkFile.getParentFile().exists()) {
            apkFile.getParentFile().mkdirs();
        }
        ExtendedSaveRequestBuilder builder = DownloadFactory.newBuilder();
        builder.withUrl(info.updateUrl);
        builder.withFile(apkFile);
        // Fires when the total size first arrives; listeners treat it as the start signal.
        builder.withSizeListener(new FirstProgressListener() {

            @Override
            public void onFirstProgress(long max) {
                Log.e("downloading", "whenFirstProgress-----" + max);
                notifyStarted();
            }
        });

        builder.withProgressListener(new ProgressListener() {

            @Override
            public void onProgress(long totalSize, long downloadedSize) {
                // Percent of bytes received, truncated; e.g. 512 of 2048 bytes gives 25.
                int progress = (int)(1.0f * downloadedSize / totalSize * 100);
                notifyProgress(progress);
                Log.e("downloading", "whenProgress----" + "thread-" + Thread.currentThread().getName() + ", totalSize=" + totalSize + ", " + downloadedSize + ",progress=" + progress);
            }
        });
        builder.withCountListener(new CountListener() {

            @Override
            public void onStreamCount(int status) {
                Log.e("downloading", "whenFakeInterrupt-----" + status);
                // Reported to listeners as a failure with code -1 and message fake_interrupt.
                notifyFailed(-1L, "fake_interrupt");
            }
        });
        builder.withCompletionListener(new CompletionListener() {

            @Override
            public void onFinished(boolean isSucceed, boolean isInterrupt, Throwable e, long code, TaskRef result) {
                // Interruption is checked first, so an interrupted result is reported as a failure
                // even if isSucceed is also set.
                if (isInterrupt) {
                    // String concatenation writes "null" when no throwable is given.
                    notifyFailed(code, "interrupted," + e);
                    Log.e("downloading", "whenComplete-----interrupted");
                } else if (isSucceed) {
                    Log.e("downloaded", "whenComplete-----succeeded" + String.valueOf(apkFile));
                    // Listeners hear of success before the installer launches.
                    notifySuccess(apkFile);
                    installApk(apkFile);
                } else {
                    // 存储空间不足时使用固定错误码
                    notifyFailed(e instanceof StorageNotEnoughException ? 1233334L : code, "other exception:" + e);
                }
            }
        });

        // Only listeners registered before this call receive the start event.
        builder.build().start();
    }

    public File getExternalDownloadDir() {
        File externalDir = AppContext.getContext().getExternalFilesDir("Download");
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used instead.
        if (externalDir == null) {
            return getInternalDownloadDir();
        }
        return externalDir;
    }

    public File getApkFile(GameUpdateInfo info) {
        // Package name, version name and version code, e.g. com.example.game_1.2_12.apk, so each
        // version gets its own file and a download of another version is not reused.
        String fileName = String.format("%s_%s_%d.apk", AppContext.getContext().getPackageName(), info.gameVersionName, info.gameVersionCode);
        return new File(getDownloadDir(), fileName);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }
}
