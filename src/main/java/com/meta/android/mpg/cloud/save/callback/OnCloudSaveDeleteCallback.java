/*
 * Reports whether deleting a cloud save succeeded, with a message.
 */
package com.meta.android.mpg.cloud.save.callback;

/**
 * 删除云存档的结果回调
 */
public interface OnCloudSaveDeleteCallback {

    void onCloudSaveDeleteResult(boolean success, String message);
}
