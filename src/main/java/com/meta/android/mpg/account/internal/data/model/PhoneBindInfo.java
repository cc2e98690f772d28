package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 手机号绑定信息
 */
public class PhoneBindInfo {
    /**
     * 手机号是否已绑定
     */
    @SerializedName("bindPhone")
    public boolean bindPhone;

    /**
     * 手机号明文
     */
    @SerializedName("phoneNumber")
    public String phoneNumber;

    /**
     * 手机号密文
     */
    @SerializedName("phoneNumberEncrypt")
    public String phoneNumberEncrypt;
}
