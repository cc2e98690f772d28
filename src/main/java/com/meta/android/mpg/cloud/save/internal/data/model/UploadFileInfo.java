/*
 * Describes an uploaded file as returned in JSON: its id, URL, md5, type, source mark and an
 * expand string.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class UploadFileInfo {

    @SerializedName("id")
    public String fileId;

    @SerializedName("fileUrl")
    public String fileUrl;

    @SerializedName("md5")
    public String md5;

    @SerializedName("fileType")
    public int fileType;

    @SerializedName("fileSourceMark")
    public String fileSourceMark;

    @SerializedName("expand")
    public String expand;
}
