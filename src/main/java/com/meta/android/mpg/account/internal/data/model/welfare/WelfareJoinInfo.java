package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 参与活动返回信息
 */
public class WelfareJoinInfo implements Serializable {

    //奖励码
    @SerializedName("goodsValue")
    public String goodsValue;
    //客服代码
    @SerializedName("customerServiceCode")
    public String customerServiceCode;
    //客服说明
    @SerializedName("customerServiceMsg")
    public String customerServiceMsg;
    //优惠券过期时间
    @SerializedName("effEndTime")
    public long effEndTime;
}
