/*
 * Generic Gson page: a total count, the items of this page, and a flag that marks the last page.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResult<T> {


    @SerializedName("total")
    public int total;
    @SerializedName("dataList")
    public List<T> dataList;
    @SerializedName("end")
    public boolean end;
}
