/*
 * Gson model for a real-name check response. Its type string can be resolved with
 * RealNameCheckType.getCheckType, which gives null for unknown values.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证检查结果
 */
public class CheckResult {
    /**
     * 实名认证类别
     */
    @SerializedName("type")
    private String type;

    /**
     * 弹窗类别
     */
    @SerializedName("popup")
    private String popup;

    /**
     * 实名认证相关信息
     */
    @SerializedName("message")
    private String message;

    /**
     * 剩余可游戏时长
     */
    @SerializedName("surplusGameTime")
    private long surplusGameTime;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    /**
     * Stays 0 when the response has no surplusGameTime key.
     */
    public long getSurplusGameTime() {
        return surplusGameTime;
    }

}
