/*
 * A titled group of welfare activities parsed by Gson. The list is null when the key is absent.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 福利分类
 */
public class WelfareGroup {

    //福利列表
    @SerializedName("activityList")
    public List<WelfareInfo> activityList;
    @SerializedName("groupText")
    public String groupText;

}
