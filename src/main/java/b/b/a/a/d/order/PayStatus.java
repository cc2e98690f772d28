package b.b.a.a.d.order;

import com.google.gson.annotations.SerializedName;

/**
 * 支付状态
 */
public class PayStatus {

    /**
     * 是否支付
     */
    @SerializedName("paid")
    public boolean paid;

    /**
     * 是否发货
     */
    @SerializedName("shipped")
    public boolean shipped;


}
