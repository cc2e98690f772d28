/*
 * Gson model for one award of a welfare activity. WelfareInfo reads only the first award in its
 * list. It compares awardStatus with the AwardStatus codes 0 to 3, lowers leftLimit by one on a
 * cdkey join, and replaces effEndTime on a coupon join. Serializable lets it travel inside a
 * serialized WelfareInfo.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 奖励信息
 */
public class AwardInfo implements Serializable {

    //奖励id
    @SerializedName("goodsId")
    public String goodsId;
    //奖励码
    @SerializedName("goodsCode")
    public String goodsCode;
    //库存是否无限 true 是
    @SerializedName("unLimited")
    public boolean unLimited;
    //总量
    @SerializedName("totalLimit")
    public int totalLimit;
    //剩余量
    @SerializedName("leftLimit")
    public int leftLimit;
    //奖励状态
    @SerializedName("awardStatus")
    public int awardStatus;
    //领取链接
    @SerializedName("awardDetailUrl")
    public String awardDetailUrl;
    //领取码
    @SerializedName("goodsValue")
    public String goodsValue;
    //过期时间
    @SerializedName("effEndTime")
    public long effEndTime;
    //生效时间
    @SerializedName("effStartTime")
    public long effStartTime;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("title")
    public String title;
    @SerializedName("brieflyDescOne")
    public String brieflyDescOne;
    @SerializedName("brieflyDescTwo")
    public String brieflyDescTwo;
    @SerializedName("description")
    public String description;
    @SerializedName("iconUrl")
    public String iconUrl;
    /**
     * The coupon fields are plain numbers with no unit or meaning defined here. None of them is
     * read by the code in WelfareInfo.
     */
    @SerializedName("couponType")
    public int couponType;
    @SerializedName("couponLimitAmount")
    public int couponLimitAmount;
    @SerializedName("couponDeductionAmount")
    public int couponDeductionAmount;
    //折扣
    @SerializedName("couponDiscount")
    public float couponDiscount;

}
