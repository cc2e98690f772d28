/*
 * Describes one stored cloud save file as Gson reads it from JSON, with the key "id" bound to
 * fileId.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class CloudSaveFile {
    @SerializedName("id")
    public String fileId;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("fileType")
    public int fileType;
    @SerializedName("brand")
    public String brand;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("fileSourceMark")
    public String fileSourceMark;
    /**
     * Held as an int, so a JSON number outside the int range makes Gson fail to parse the record.
     */
    @SerializedName("fileSize")
    public int fileSize;
    @SerializedName("imgUrl")
    public String imgUrl;
    @SerializedName("gameId")
    public String gameId;
}
