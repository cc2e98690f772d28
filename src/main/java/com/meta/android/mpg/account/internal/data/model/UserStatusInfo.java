/*
 * Gson model for a timed user status with a type, a level, a time window and optional extra data.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class UserStatusInfo {
    //1表示有效
    @SerializedName("status")
    public int status;
    @SerializedName("type")
    public int type;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("level")
    public int level;
    @SerializedName("extra")
    public ExtraData extra;

    /**
     * 是否有效
     * status = 1 时有效
     */
    public boolean isActive() {
        // Any status other than 1, including a missing key (0), counts as inactive.
        return status == 1;
    }

    /**
     * Null when the response has no extra object. keyNum then cannot be read without a null check.
     */
    public static class ExtraData {

        /**
         * 钥匙数量
         */
        @SerializedName("keyNum")
        public int keyNum;
    }
}
