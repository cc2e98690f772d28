/*
 * Gson target for a list response: a total count plus the asset items read from the "dataList"
 * key.
 */
package com.meta.android.mpg.tool.dordarex.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 抠图列表结果数据类
 */
public class CutOutAssetListResult {

    @SerializedName("total")
    public int total;

    @SerializedName("dataList")
    public List<CutOutAssetInfo> assets;
}
