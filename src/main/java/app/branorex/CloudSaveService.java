/*
 * Defines the public cloud save operations: a support check, registration of notification
 * listeners, load, save through an activity, and delete. Each operation reports its outcome
 * through the callback it is given.
 */
package app.branorex;

import android.app.Activity;

import com.meta.android.mpg.cloud.save.callback.OnCloudSaveCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveDeleteCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveLoadCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveNotifyListener;
import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;

public interface CloudSaveService {
    boolean isSupported();
    void addNotifyListener(OnCloudSaveNotifyListener listener);
    void removeNotifyListener(OnCloudSaveNotifyListener listener);
    /**
     * In the implementation an empty id fails at once with code -1, and any other id triggers a
     * remote lookup and then a download.
     */
    void loadSave(String userId, OnCloudSaveLoadCallback callback);
    void saveToCloud(Activity activity, LocalSaveInfo saveInfo, OnCloudSaveCallback callback);
    void deleteSave(String userId, OnCloudSaveDeleteCallback callback);
}
