/*
 * Holds an order, its callback and its creation time in epoch milliseconds.
 */
package b.b.a.a.d.pay;

public class PayRequest {
    public long createTime = System.currentTimeMillis();
    public String orderId;
    public String orderInfo;
    public PayCallback callback;
}
