/*
 * Gson model that pairs a sign code with the account it belongs to.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class SignCodeInfo {
    /**
     * 签名码
     */
    @SerializedName("signCode")
    public String signCode;

    /**
     * 账号
     */
    @SerializedName("account")
    public String account;
}
