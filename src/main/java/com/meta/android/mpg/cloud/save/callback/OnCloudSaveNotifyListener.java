/*
 * Carries two notifications; both give the uuid, and a load also names the chosen saveId.
 */
package com.meta.android.mpg.cloud.save.callback;

/**
 * 云存档消息：玩家在存档列表里选了要读取的存档，或要上传新存档
 */
public interface OnCloudSaveNotifyListener {

    void onLoadNewCloudSaveNotification(String uuid, String saveId);

    void onUploadNewCloudSaveNotification(String uuid);
}
