/*
 * Wraps the pay, order, coupon, member and channel HTTP endpoints. Each method builds a small
 * parameter map, prefixes the relative path through UrlUtils.prependBaseUrl, and hands the request
 * and the caller's JsonResponseCallback to the shared HttpClient. It holds no state, so instances
 * are interchangeable, and results arrive only through the callbacks.
 */
package app.pay.order;

import app.coupon.CouponList;
import app.http.HttpClient;
import app.http.JsonResponseCallback;
import b.b.a.a.d.order.OrderInfo;
import b.b.a.a.d.order.PayResultIntervals;
import b.b.a.a.d.order.PayStatus;
import app.params.UrlUtils;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import pay.order.model.PayOrderResponse;
import sdk.core.SdkCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayApi {


    public PayApi() {
    }

    /**
     * Sends the order code from an already created order together with the chosen channel; the
     * body goes out as JSON through postJson.
     */
    public void prepay(int channel, OrderInfo payOrderBean, JsonResponseCallback<ResponseResult<PayOrderResponse>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", payOrderBean.orderCode);
        params.put("payChannel", channel);
        //渠道2走通道4，其他渠道走通道1
        params.put("payTunnel", channel == 2 ? 4 : 1);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("order/v1/pay/prepay"), params, callback);
    }

    //查询可用的代金券
    public void getCoupons(JsonResponseCallback<ResponseResult<CouponList>> callback) {
        Map<String, Object> params = new HashMap<>();
        // The game code is the gameId read from the SDK init config at call time, not passed by
        // the caller.
        params.put("gameCode", SdkCore.getInstance().getInitConfig().gameId);
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("coupon/v1/my/coupon/by/gid/query"), params, callback);
    }

    public void queryPayResult(String orderCode, JsonResponseCallback<ResponseResult<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        // Unlike prepay and createOrder, this uses post rather than postJson.
        HttpClient.getInstance().post(UrlUtils.prependBaseUrl("order/v1/pay/query"), params, callback);
    }


    public void createOrder(Map<String, Object> params, JsonResponseCallback<ResponseResult<OrderInfo>> callback) {
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("order/v1/create"), params, callback);
    }

    public void getMemberConfigs(JsonResponseCallback<ResponseResult<PayResultIntervals>> callback) {
        // A GET with no parameters; the response is parsed as the pay result interval config.
        HttpClient.getInstance().get(UrlUtils.prependBaseUrl("member/v1/configs"), null, callback);
    }

    public void getPayChannels(JsonResponseCallback<ResponseResult<List<Integer>>> callback) {
        Map<String, Object> params = new HashMap<>();
        // The scene code is a fixed string and is not taken from the caller.
        params.put("scenceCode", "100");
        HttpClient.getInstance().post(UrlUtils.prependBaseUrl("payment/v1/channel/list"), params, callback);
    }

    public void queryOrderState(String orderCode, JsonResponseCallback<ResponseResult<PayStatus>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        HttpClient.getInstance().post(UrlUtils.prependBaseUrl("order/v1/query/state"), params, callback);
    }


    public void createSelfOrder(Map<String, Object> params, JsonResponseCallback<ResponseResult<OrderInfo>> callback) {
        HttpClient.getInstance().postJson(UrlUtils.prependBaseUrl("order/v1/self/create"), params, callback);
    }
}
