/*
 * Receives a cloud save read: the save data, or an error code and message.
 */
package com.meta.android.mpg.cloud.save.callback;

import com.meta.android.mpg.cloud.save.model.MetaSaveInfo;

/**
 * 读取云存档的结果回调，成功时在主线程回调
 */
public interface OnCloudSaveLoadCallback {

    void onSuccess(MetaSaveInfo saveInfo);

    void onFailed(int code, String message);
}
