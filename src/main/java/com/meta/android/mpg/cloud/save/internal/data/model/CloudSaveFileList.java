/*
 * One response listing cloud save files together with the user's membership expiry state, plus the
 * boolean read from the "end" key.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述： 云存档文件列表
 */
public class CloudSaveFileList {
    @SerializedName("userMemberInfo")
    public MemberExpireInfo userMemberInfo;

    @SerializedName("list")
    public List<CloudSaveFile> list;

    @SerializedName("end")
    public boolean end;
}
