package app.coupon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 代金券。Amounts are in fen, like the order price. Type 1 takes value off the price; type 2
 * pays rate tenths of it (rate 8 pays 80%).
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * End time of a coupon that never expires.
     */
    public static final long MAX_END_TIME = Long.MAX_VALUE;

    // 券实例id
    @SerializedName("id")
    public String id;
    // 券id
    @SerializedName("couponId")
    public String couponId;
    // 下单时使用的券码
    @SerializedName("code")
    public String code;
    // 1 满减券，2 折扣券
    @SerializedName("type")
    public int type;
    // 满减金额
    @SerializedName("value")
    public double value;
    // 折扣，单位为十分之一
    @SerializedName("rate")
    public double rate;
    // 展示的满减金额
    @SerializedName("amount")
    public int amount;
    // 展示的折扣
    @SerializedName("discount")
    public double discount;
    // 使用门槛，0 表示无门槛
    @SerializedName("limitAmount")
    public int limitAmount;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("description")
    public String description;

    // 是否选中，本地状态
    public transient boolean selected;

    /**
     * Whether the coupon can be used on an order of this price: a limit of 0 or less means no
     * limit, otherwise the price must reach it.
     */
    public boolean isAvailable(int price) {
        return limitAmount <= 0 || price >= limitAmount;
    }

    /**
     * Text of the chosen coupon on the pay panel, from the same fields as the coupon list: for
     * example "-¥3" or "8.5折".
     */
    public String getDisplayText() {
        if (type == 2) {
            return BigDecimal.valueOf(discount).stripTrailingZeros().toPlainString() + "折";
        }
        return "-¥" + BigDecimal.valueOf(amount).movePointLeft(2).stripTrailingZeros().toPlainString();
    }
}
