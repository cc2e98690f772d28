/*
 * Gson model holding the coupons under the JSON key list.
 */
package app.coupon;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的代金券列表
 */
public class CouponList {
    @SerializedName("list")
    public List<Coupon> list;
}
