/*
 * Membership expiry state read from JSON: whether it has expired, plus the expiry day and the file
 * deletion day, both kept as strings.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class MemberExpireInfo {
    @SerializedName("expire")
    public boolean expire;

    @SerializedName("expiredDay")
    public String expiredDay;

    @SerializedName("fileDeleteDay")
    public String fileDeleteDay;
}
