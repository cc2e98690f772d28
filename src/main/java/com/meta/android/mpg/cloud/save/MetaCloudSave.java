/*
 * Static entry point for cloud saves that forwards each call to the service returned by
 * CloudSaveProvider.getService(), fetched anew on every call. Saving takes a MetaSaveInfo and
 * converts it into a LocalSaveInfo, while loading and deleting work by save id. Results come back
 * through the passed callbacks, and notify listeners are added and removed through paired register
 * and unregister calls.
 */
package com.meta.android.mpg.cloud.save;

import android.app.Activity;

import app.branorex.CloudSaveProvider;

import com.meta.android.mpg.cloud.save.callback.OnCloudSaveCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveDeleteCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveLoadCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveNotifyListener;
import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;
import com.meta.android.mpg.cloud.save.model.MetaSaveInfo;

/**
 * 描述：云存档功能入口类
 */
public class MetaCloudSave {
    /**
     * The answer comes from the provider's service, so callers can check it before offering the
     * other calls.
     */
    public static boolean isSupportCloudSave() {
        return CloudSaveProvider.getService().isSupported();
    }

    /**
     * 保存游戏云存档
     *
     * @param saveInfo 保存的游戏数据
     * @param callback 保存结果的回调
     */
    public static void save(Activity activity, MetaSaveInfo saveInfo, OnCloudSaveCallback callback) {
        // Uses the LocalSaveInfo constructor that copies cover, game file path and extra, leaving
        // saveId unset and isRename false.
        CloudSaveProvider.getService().saveToCloud(activity, new LocalSaveInfo(saveInfo), callback);
    }

    /**
     * 读取游戏存档数据
     *
     * @param saveId   存档id
     * @param callback 读取回调
     */
    public static void loadCloudSaveData(String saveId, OnCloudSaveLoadCallback callback) {
        CloudSaveProvider.getService().loadSave(saveId, callback);
    }

    /**
     * 删除游戏云存档
     *
     * @param saveId   存档id
     * @param callback 删除结果的回调
     */
    public static void delete(String saveId, OnCloudSaveDeleteCallback callback) {
        CloudSaveProvider.getService().deleteSave(saveId, callback);
    }

    /**
     * 注册监听云存档消息
     *
     * @param listener callback
     */
    public static void registerCloudSaveNotifyListener(OnCloudSaveNotifyListener listener) {
        // A registered listener stays with the service until unregisterCloudSaveNotifyListener is
        // called with the same instance.
        CloudSaveProvider.getService().addNotifyListener(listener);
    }

    /**
     * 反注册监听云存档消息
     *
     * @param listener callback
     */
    public static void unregisterCloudSaveNotifyListener(OnCloudSaveNotifyListener listener) {
        CloudSaveProvider.getService().removeNotifyListener(listener);
    }

}
