/*
 * Implements the cloud save service as a lazily created singleton that loads, saves and deletes
 * saves, and passes save notifications on to registered listeners. A load first asks a remote
 * service for the save's file info. LoadResultHandler then queues a LoadTask that calls
 * downloadSave on a background executor. There, a cached local file whose MD5 matches is delivered
 * at once; otherwise FileDownloader fetches the file and DownloadFinishedTask verifies it before
 * deliverLoadedSave posts the result to the main thread. A save runs a check chain before it shows
 * the save dialog, and the listener set is read by the event-bus handler registered in the
 * constructor.
 */
package app.branorex;

import android.app.Activity;

import app.account.AccountManager;
import app.alrenex.CloudSaveFiles;
import app.alrenex.CloudSaveParams;
import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.events.Events;
import app.flow.check.CheckCallback;
import app.flow.check.CheckContext;
import app.flow.check.SaveCheckRunner;
import app.gardero.SdkLocator;
import app.lifecycle.ActivityMonitor;
import app.lifecycle.ActivityMonitor.ForegroundListener;
import app.ui.cloudsave.CloudSaveDialog;
import app.util3.FeatureSwitch;
import app.util3.FileHasher;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.StringUtil;

import com.meta.android.mpg.cloud.save.callback.OnCloudSaveCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveDeleteCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveLoadCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveNotifyListener;
import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.UploadFileInfo;
import com.meta.android.mpg.cloud.save.model.MetaSaveInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.shared.service.FileDownloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class CloudSaveManager implements CloudSaveService {
    /**
     * Insertion-ordered and free of duplicates, so each listener is notified once per event, in
     * the order it was added; null is never stored because addNotifyListener filters it.
     */
    private Set<OnCloudSaveNotifyListener> listeners = new LinkedHashSet<>();
    /**
     * Hooked into ActivityMonitor by addNotifyListener and removed by removeNotifyListener; each
     * return to the foreground asks for a newer cloud save, but only while the feature switch is
     * on and the account is ready.
     */
    private final ForegroundListener foregroundCallback = new ForegroundListener() {

        @Override
        public void onForeground() {
            Logger.i("onApplicationEnterForeground checkLoadNewCloudSave");
            if (FeatureSwitch.isEnabled() &&
                    AccountManager.getInstance().isAccountReady()) {
                Events.checkLoadNewCloudSave();
            }
        }

        @Override
        public void onBackground() {
        }
    };

    private CloudSaveManager() {
        // Registered once, in the constructor, so the singleton receives bus events for its whole
        // life; the account uuid is read when each event arrives rather than cached.
        EventBus.getInstance().register(new EventListener() {
            @Override
            public void onEvent(Event event) {
                String uuid = AccountManager.getInstance().getUuid();
                int code = event.getCode();
                switch (code) {
                    // Code 5001 carries the save name as its String data; any other payload type
                    // throws ClassCastException on this cast.
                    case 5001:
                        String name = (String) event.getData();
                        notifyNewCloudSave(uuid, name);
                        break;
                    // Code 5002 carries no data that is used, so only the uuid is passed on; every
                    // other code is ignored.
                    case 5002: {
                        notifyUploadNewCloudSave(uuid);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns the last segment of the URL path, with any query string excluded. For example,
     * /a/b/save.zip splits into "", "a", "b", "save.zip" and yields save.zip, and /a/b/ yields b.
     * A path of just / leaves no segments and throws ArrayIndexOutOfBoundsException.
     */
    private String getFileName(String url) throws MalformedURLException {
        URL parsedUrl = new URL(url);
        String path = parsedUrl.getPath();
        String[] strs = path.split("/");
        return strs[strs.length - 1];
    }

    /**
     * Runs on the executor thread through LoadTask. The cached file is reused only when it exists
     * and its hash equals the server MD5; otherwise the download writes to the same path and
     * completes through FileDownloadListener. A malformed URL is rethrown as RuntimeException
     * without invoking the callback.
     */
    final void downloadSave(UploadFileInfo fileInfo, OnCloudSaveLoadCallback callback) {
        try {
            String fileName = getFileName(fileInfo.fileUrl);
            Logger.d("start download file: " + fileName);
            File saveDir = CloudSaveFiles.getCloudSaveDir();
            File destFile = new File(saveDir, fileName);
            // The hash is compared only after exists() passes, so whatever hashFile returns for a
            // missing file never decides the outcome.
            String md5 = FileHasher.hashFile(destFile);
            boolean needDownload = true;
            if (destFile.exists() && fileInfo.md5.equals(md5)) {
                needDownload = false;
                deliverLoadedSave(destFile, fileInfo, callback);
            }
            
            if (needDownload) {
                FileDownloader.getInstance().download(destFile, fileInfo.fileUrl, 
                    new FileDownloadListener(this, fileInfo, callback));
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the result from the file info: archiveId from fileId, and the extra text and
     * processing hints from the parsed expand params. String.valueOf turns a missing key into the
     * text "null", not null, so processFile and the caller receive "null" when a hint is absent.
     * Called from both the cached path and DownloadFinishedTask, so it runs off the main thread.
     */
    final void deliverLoadedSave(File file, UploadFileInfo fileInfo, OnCloudSaveLoadCallback callback) {
        final MetaSaveInfo metaSaveInfo = new MetaSaveInfo();
        metaSaveInfo.archiveId = fileInfo.fileId;
        Map<String, Object> params = CloudSaveParams.parseFileParams(fileInfo.expand);
        String cpExtra = String.valueOf(params.get("cpExtra"));
        metaSaveInfo.extra = cpExtra;
        String realFileName = String.valueOf(params.get("realFileName"));
        String fileProcessType = String.valueOf(params.get("fileProcessType"));
        File realFile = CloudSaveFiles.processFile(file, realFileName, fileProcessType);
        metaSaveInfo.gameFile = realFile.getAbsolutePath();

        // Only the callback is posted to the main thread; the file processing above has already
        // finished on the calling thread.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(metaSaveInfo);
                }
            }
        });
    }

    private void notifyNewCloudSave(String uuid, String name) {
        for (OnCloudSaveNotifyListener listener : listeners) {
            if (listener != null) {
                listener.onLoadNewCloudSaveNotification(uuid, name);
            }
        }
    }

    public static CloudSaveManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Turns the dialog outcome into the two-value callback: a result is reported as true with
     * "success", and the dialog's upload flag, archive id and name are not forwarded; an error is
     * reported as false with the dialog's message.
     */
    private void performSave(Activity activity, LocalSaveInfo info, OnCloudSaveCallback callback) {
        CloudSaveDialog.showSaveDialog(activity.getFragmentManager(), info, new CloudSaveDialog.SaveCallback() {
            @Override
            public void onSaveResult(boolean isUpload, String archiveId, String name) {
                if (callback != null) {
                    callback.onSaveResult(true, "success");
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onSaveResult(false, message);
                }
            }
        });
    }

    private void notifyUploadNewCloudSave(String userId) {
        for (OnCloudSaveNotifyListener listener : listeners) {
            if (listener != null) {
                listener.onUploadNewCloudSaveNotification(userId);
            }
        }
    }


    /**
     * Returns false at once when the SDK helper reports blocked, without consulting the flag;
     * otherwise the result follows the remote feature named gameCloud.
     */
    @Override
    public boolean isSupported() {
        if (SdkLocator.getHelper().isBlocked()) {
            return false;
        }
        boolean support = Events.isFeatureEnabled("gameCloud");
        Logger.d("isSupportCloudSave: " + support);
        return support;
    }

    @Override
    public void loadSave(final String uuid, final OnCloudSaveLoadCallback callback) {
        if (StringUtil.isEmpty(uuid)) {
            if (callback != null) {
                callback.onFailed(-1, "id is null");
            }
            return;
        }

        app.prirorex.CloudSaveService.getInstance().fetchSaveInfo(uuid,
                new LoadResultHandler(this, callback));
    }

    @Override
    public void addNotifyListener(OnCloudSaveNotifyListener listener) {
        if (!ActivityMonitor.getInstance().isRegistered(foregroundCallback)) {
            ActivityMonitor.getInstance().addListener(foregroundCallback);
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeNotifyListener(OnCloudSaveNotifyListener listener) {
        listeners.remove(listener);
        if (ActivityMonitor.getInstance().isRegistered(foregroundCallback)) {
            ActivityMonitor.getInstance().removeListener(foregroundCallback);
        }
    }

    @Override
    public void saveToCloud(final Activity activity, final LocalSaveInfo info, final OnCloudSaveCallback callback) {
        if (!isSupported()) {
            if (callback != null) {
                callback.onSaveResult(false, "not support cloud save");
            }
            return;
        }
        CheckContext context = new CheckContext(activity);
        context.callback = new CheckCallback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                if (success) {
                    performSave(activity, info, callback);
                } else {
                    if (callback != null) {
                        callback.onSaveResult(false, errorMsg);
                    }
                }
            }
        };
        new SaveCheckRunner().runChecks(context);
    }

    @Override
    public void deleteSave(String aid, OnCloudSaveDeleteCallback callback) {
        app.prirorex.CloudSaveService.getInstance().deleteSave(aid, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean data) {
                if (callback != null) {
                    callback.onCloudSaveDeleteResult(data, "ok");
                }
            }

            @Override
            public void onFailure(final int code, final String message) {
                if (callback != null) {
                    callback.onCloudSaveDeleteResult(false, message);
                }
            }
        });
    }

    /**
     * The JVM initializes this holder on first access, so the manager and its event-bus
     * registration are created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static CloudSaveManager instance = new CloudSaveManager();
    }
}
