/*
 * Reports whether a cloud save upload succeeded, with a message.
 */
package com.meta.android.mpg.cloud.save.callback;

/**
 * 保存云存档的结果回调
 */
public interface OnCloudSaveCallback {

    void onSaveResult(boolean success, String message);
}
