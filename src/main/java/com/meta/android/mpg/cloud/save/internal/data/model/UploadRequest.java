/*
 * Collects the fields of a cloud save upload and flattens them into a parameter map with toParams.
 * The constructor sets uuid, file name and game id and stamps a nonce. Callers fill fileUrl, md5,
 * imgUrl, expand, fileSize and overwriteFileId before calling toParams.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import android.os.Build;

import app.util3.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UploadRequest {
    public String uuid;
    public String fileName;
    public String fileUrl;
    public String md5;
    public String expand;
    public FileExpand fileExpand;
    public long fileSize;
    public long overwriteFileId;
    public String imgUrl;
    public String nonce;

    public UploadRequest(String uuid, String fileName, String gameId) {
        this.uuid = uuid;
        this.fileName = fileName;
        this.fileExpand = new FileExpand(gameId);
        // The nonce is the construction time in milliseconds, so it stays the same however many
        // times toParams is called on this object.
        this.nonce = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Fields left unset go in as null or 0, so fileSize and overwriteFileId are sent as 0 unless
     * assigned. diskType and fileType are fixed at 2 for every request.
     */
    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("imgUrl", imgUrl);
        params.put("fileName", fileName);
        params.put("fileUrl", fileUrl);
        params.put("md5", md5);
        params.put("diskType", 2);
        params.put("fileType", 2);
        params.put("expand", expand);
        // fileExpand is sent as a nested map holding gameId and brand, not as the object itself.
        Map<String, Object> fileExpandParams = new HashMap<>();
        fileExpandParams.put("gameId", fileExpand.gameId);
        fileExpandParams.put("brand", fileExpand.brand);
        params.put("fileExpand", fileExpandParams);
        params.put("fileSize", fileSize);
        // Every request carries this same fixed source mark, not the value of any field.
        params.put("fileSourceMark", "YOUR_FILE_SOURCE_MARK");
        params.put("overwriteFileId", overwriteFileId);
        params.put("nonce", nonce);
        return params;
    }

    public static class FileExpand {
        public String gameId;
        public String brand;

        public FileExpand(String gameId) {
            this.gameId = gameId;
            // Reads the device brand once, at construction, and passes it through
            // StringUtil.sanitize.
            this.brand = StringUtil.sanitize(Build.BRAND);
        }
    }
}
