/*
 * Wraps the order and payment endpoints. Each method builds a body or forwards arguments to a
 * PayApi instance or the shared HttpClient, then routes the asynchronous reply to a
 * ResultCallback. Most replies go through the inherited notifyError and dispatchResult, while the
 * direct HttpClient calls null-check the callback themselves. getPayWays fills PayChannelCache, so
 * later calls are answered without a request. createPayOrder reuses
 * PayChannelUtils.getRemainingAmount, so its pay amount follows the same coupon arithmetic as the
 * pay screen.
 */
package app.pay.order;

import app.params.UrlUtils;
import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.util3.SdkInfo;
import app.coupon.Coupon;
import app.coupon.CouponList;
import b.b.a.a.d.order.OrderInfo;
import b.b.a.a.d.order.PayResultIntervals;
import b.b.a.a.d.order.PayStatus;
import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import pay.order.model.PayOrderResponse;
import sdk.core.SdkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderRepository extends DefaultCallbackHandler {
    /**
     * Endpoint URLs are resolved once at class load; these three serve the methods that post
     * through HttpClient directly.
     */
    private static final String signPath = UrlUtils.prependBaseUrl("order/v1/compat/generate/sign");
    private static final String queryPath = UrlUtils.prependBaseUrl("order/v1/pay/query");
    private static final String realNameCheckPath;
    /**
     * Each repository instance owns its own PayApi.
     */
    private PayApi client = new PayApi();

    static {
        // The cancel-order URL is built but its result is not kept.
        UrlUtils.prependBaseUrl("combine/order/v1/compat/cancelorder");
        realNameCheckPath = UrlUtils.prependBaseUrl("order/v1/realname/check");
    }

    /**
     * payType selects the prepay channel for an existing order, and the reply goes to
     * dispatchResult.
     */
    public void createChannelOrder(final int payType, OrderInfo orderInfo, final ResultCallback<PayOrderResponse> callback) {
        client.prepay(payType, orderInfo, new JsonResponseCallback<ResponseResult<PayOrderResponse>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<PayOrderResponse> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * amount and productPrice both carry the final price, while payAmount is what remains after
     * the coupon; for example, 1000 with a 150 fixed coupon sends 850. couponCode is added only
     * when a coupon exists, nonce is the current time in milliseconds, and sceneCode is fixed at
     * 100.
     */
    public void createPayOrder(InternalPayInfo info, Coupon coupon, final ResultCallback<OrderInfo> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("amount", info.getFinalPrice());
        data.put("productCode", info.getProductCode());
        data.put("productName", info.getProductName());
        data.put("count", info.getProductCount());
        data.put("cpOrderId", info.getCpOrderId());
        data.put("payAmount", PayChannelUtils.getRemainingAmount(info.getFinalPrice(), coupon));
        data.put("nonce", System.currentTimeMillis());
        data.put("appKey", SdkCore.getInstance().getAppId());
        data.put("cpExtra", info.getCpExtra());
        if (coupon != null) {
            data.put("couponCode", coupon.code);
        }
        data.put("productPrice", info.getFinalPrice());
        data.put("sdkVersion", SdkInfo.getSdkVersion());
        data.put("sceneCode", "100");
        client.createOrder(data, new JsonResponseCallback<ResponseResult<OrderInfo>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<OrderInfo> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * Takes no coupon, so amount, payAmount and productPrice all equal param.price. The nonce is
     * the product code followed by the timestamp, cpExtra travels as attachJson, and the request
     * goes to createSelfOrder.
     */
    public void createMemberOrder(MemberParam param, final ResultCallback<OrderInfo> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("amount", param.price);
        data.put("productCode", param.productCode);
        data.put("productName", param.productName);
        data.put("count", param.productCount);
        data.put("payAmount", param.price);
        data.put("nonce", param.productCode + System.currentTimeMillis());
        data.put("appKey", SdkCore.getInstance().getAppId());
        data.put("attachJson", param.cpExtra);
        data.put("productPrice", param.price);
        data.put("sdkVersion", SdkInfo.getSdkVersion());
        data.put("sceneCode", param.sceneCode);
        client.createSelfOrder(data, new JsonResponseCallback<ResponseResult<OrderInfo>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<OrderInfo> data) {
                dispatchResult(callback, data);
            }
        });
    }

    public void getCoupons(final ResultCallback<List<Coupon>> callback) {
        client.getCoupons(new JsonResponseCallback<ResponseResult<CouponList>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<CouponList> data) {
                // If the response or its list is missing, the callback gets an empty list.
                if (data != null && data.data != null && callback != null) {
                    callback.onSuccess(data.data.list);
                } else if (callback != null) {
                    callback.onSuccess(new ArrayList<Coupon>());
                }
            }
        });
    }

    /**
     * The given id is sent under the key orderCode, and the Boolean payload is passed to the
     * callback as is. Errors go to onFailure rather than notifyError.
     */
    public void queryOrderPaid(String cpOrderId, final ResultCallback<Boolean> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("orderCode", cpOrderId);
        HttpClient.getInstance().post(queryPath, body, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> data) {
                if (callback != null) {
                    callback.onSuccess(data.data);
                }
            }
        });
    }

    /**
     * Succeeds only when the payload is exactly TRUE. A FALSE or missing payload is routed into
     * this callback's own onError with the reply's code and message, so the caller sees a single
     * failure path.
     */
    public void checkRealName(String name, String cardNo, final ResultCallback<Boolean> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("realName", name);
        body.put("cardNo", cardNo);
        HttpClient.getInstance().post(realNameCheckPath, body, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> data) {
                if (callback != null && Boolean.TRUE.equals(data.data)) {
                    callback.onSuccess(true);
                } else {
                    onError(data.code, data.message);
                }
            }
        });
    }

    /**
     * Posts with an empty header map and hands the raw callback to HttpClient, so the caller
     * unpacks the ResponseResult itself.
     */
    public void signOrder(Map<String, Object> body, final JsonResponseCallback<ResponseResult<Map<String, String>>> callback) {
        final Map<String, String> parameters = new HashMap<>();
        HttpClient.getInstance().postWithHeaders(signPath, parameters, body, callback);
    }

    public void getPayInfo(final ResultCallback<PayResultIntervals> callback) {
        client.getMemberConfigs(new JsonResponseCallback<ResponseResult<PayResultIntervals>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<PayResultIntervals> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * Looks up one order's status by its code through queryOrderState.
     */
    public void getOrderDetail(String orderCode, final ResultCallback<PayStatus> callback) {
        client.queryOrderState(orderCode, new JsonResponseCallback<ResponseResult<PayStatus>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<PayStatus> data) {
                dispatchResult(callback, data);
            }
        });
    }

    /**
     * A non-empty cached list is returned without a request. Otherwise the server list is fetched,
     * filtered to supported codes and stored. A missing or empty reply, or one with no supported
     * codes, reports failure 1001. In the second case the cache has just been cleared, so the next
     * call requests again.
     */
    public void getPayWays(final ResultCallback<List<Integer>> callback) {
        if (!PayChannelCache.getInstance().payWays.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(PayChannelCache.getInstance().payWays);
            }
            return;
        }
        client.getPayChannels(new JsonResponseCallback<ResponseResult<List<Integer>>>() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onSuccess(ResponseResult<List<Integer>> data) {
                if (data == null || data.data == null || data.data.isEmpty()) {
                    if (callback != null) {
                        callback.onFailure(1001, "not support pay way");
                    }
                    return;
                }
                // Clearing first replaces rather than appends earlier contents. The callback
                // receives the cache list itself, not a copy.
                PayChannelCache.getInstance().payWays.clear();
                PayChannelCache.getInstance().payWays.addAll(PayChannelUtils.filterSupportedPayWays(data.data));
                if (PayChannelCache.getInstance().payWays.isEmpty()) {
                    if (callback != null) {
                        callback.onFailure(1001, "not support pay way");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(PayChannelCache.getInstance().payWays);
                }
            }
        });
    }

    /**
     * Sends the order code through client.queryPayResult and returns the Boolean result through
     * dispatchResult.
     */
    public void cancelOrder(String orderCode, final ResultCallback<Boolean> callback) {
        client.queryPayResult(orderCode, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onError(int errorCode, String message) {
                notifyError(callback, errorCode, message);
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> data) {
                dispatchResult(callback, data);
            }
        });
    }
}
