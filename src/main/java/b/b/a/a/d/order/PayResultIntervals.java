/*
 * Holds the list of intervals, parsed by Gson, for polling a payment result.
 */
package b.b.a.a.d.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 支付结果轮询间隔
 */
public class PayResultIntervals {

    @SerializedName("pullPayResultIntevals")
    public List<Integer> pullPayResultIntevals;
}
