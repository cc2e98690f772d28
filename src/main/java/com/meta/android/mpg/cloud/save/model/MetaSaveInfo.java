package com.meta.android.mpg.cloud.save.model;

/**
 * 游戏存档数据：保存时由游戏填 cover、gameFile、extra；读取时返回 archiveId、gameFile、extra
 */
public class MetaSaveInfo {
    /**
     * 封面图片的本地路径
     */
    public String cover;
    /**
     * 存档文件的本地路径
     */
    public String gameFile;
    /**
     * 游戏自己的附加数据，原样保存和返回
     */
    public String extra;
    /**
     * 云存档id
     */
    public String archiveId;
}
