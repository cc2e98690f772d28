/*
 * Carries save data in one of two shapes. Built from a MetaSaveInfo, it holds the cover path, game
 * file path and extra. Built from a save id and file name, it holds isRename instead and leaves
 * the paths null.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.meta.android.mpg.cloud.save.model.MetaSaveInfo;

import java.io.Serializable;

/**
 * Implements Serializable, so any field added here must be serializable as well.
 */
public class LocalSaveInfo implements Serializable {
    public String coverFilePath;
    public String gameFilePath;
    public String extra;
    public boolean isRename = false;
    public String saveId;
    public String fileName;

    public LocalSaveInfo(MetaSaveInfo saveInfo) {
        this.coverFilePath = saveInfo.cover;
        this.gameFilePath = saveInfo.gameFile;
        this.extra = saveInfo.extra;
    }

    public LocalSaveInfo(String saveId, String fileName, boolean isRename) {
        this.saveId = saveId;
        this.fileName = fileName;
        this.isRename = isRename;
    }
}
