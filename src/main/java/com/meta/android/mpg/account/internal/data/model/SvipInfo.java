/*
 * Gson model for svip status: a total count, the svip flag and an exclusive code.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class SvipInfo {

    @SerializedName("total")
    public int total;

    // 是否是svip
    @SerializedName("svip")
    public boolean svip;

    @SerializedName("exclusiveCode")
    public String exclusiveCode;
}
