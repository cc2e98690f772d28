/*
 * Holds a user's coin balances parsed by Gson: the recharged amount, the bonus granted on
 * recharges, and the total.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * User乐币信息
 */
public class LeCoinInfo {
    @SerializedName("leCoinBaseNum")
    public long leCoinBaseNum; //乐币充值数量

    @SerializedName("leCoinAwardNum")
    public long leCoinAwardNum; //乐币充值赠送数量

    @SerializedName("leCoinNum")
    public long leCoinNum; // 乐币总数
}
