package b.b.a.a.d.order;

import com.google.gson.annotations.SerializedName;

/**
 * 商品信息
 */
public class OrderInfo {

    // 订单号
    @SerializedName("orderCode")
    public String orderCode;

    // 订单有效期
    @SerializedName("expirePayDuration")
    public String expirePayDuration;

    // 优惠券抵扣金额
    @SerializedName("couponAmount")
    public int couponAmount;

    // 支付价格
    @SerializedName("payAmount")
    public int payAmount;

    // 商品编码
    @SerializedName("productCode")
    public String productCode;

    // 商品名称
    @SerializedName("productName")
    public String productName;

    // 数量
    @SerializedName("count")
    public int count;
}
