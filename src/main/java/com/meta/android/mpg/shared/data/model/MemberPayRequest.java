/*
 * Gson model of a member payment request; toMemberParam copies its product, price, channel, scene
 * and coin values into a MemberParam.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class MemberPayRequest {

    @SerializedName("price")
    public int price = 0;

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("productName")
    public String productName;

    @SerializedName("happyCoin")
    public String happyCoin;

    @SerializedName("grade")
    public String grade;

    @SerializedName("param_str2")
    public String paramStr2;

    @SerializedName("param_str1")
    public String paramStr1;

    @SerializedName("param_str3")
    public String paramStr3;

    @SerializedName("param_long1")
    public String paramLong1;

    @SerializedName("param_long2")
    public String paramLong2;

    @SerializedName("extendJson")
    public String extendJson;

    @SerializedName("source")
    public String source;

    @SerializedName("pay_type")
    public int payType;

    @SerializedName("fun_id")
    public String funId;

    @SerializedName("cpExtra")
    public String cpExtra;

    @SerializedName("reason")
    public String reason;

    public String extra;

    /**
     * The initializer survives deserialization when the key is absent, because Gson builds this
     * class with its implicit no-argument constructor.
     */
    @SerializedName("sceneCode")
    public String sceneCode = "150";

    /**
     * productCount is always 1 and payType becomes payChannel. memberType, cpExtra and reason are
     * not copied, so they stay null on the result.
     */
    public MemberParam toMemberParam() {
        final MemberParam param = new MemberParam();
        param.productCode = productCode;
        param.productName = productName;
        param.productCount = 1;
        param.payChannel = payType;
        param.price = price;
        param.sceneCode = sceneCode;
        param.happyCoin = happyCoin;
        return param;
    }

}
