/*
 * Builds the JSON bodies for two coin requests, the balance query and the order price calculation,
 * and posts them through the shared HttpClient. It keeps no state, so each reply goes straight to
 * the caller's callback.
 */
package b.b.a.a.d.coin;

import app.params.UrlUtils;
import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.data.model.LeCoinInfo;
import app.data.model.PayProductInfo;
import app.pay.order.InternalPayInfo;
import sdk.core.SdkCore;

import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.Map;

public class LeCoinService {

    public void fetchBalance(JsonResponseCallback<ResponseResult<LeCoinInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        // coinType is sent as the string "1", not as a number.
        params.put("coinType", "1");
        HttpClient.getInstance().postJson(
                UrlUtils.prependBaseUrl("lecoin/v1/lecoin/user/balance"),
                params,
                callback);
    }

    public void fetchOrderCalc(InternalPayInfo payInfo,
            JsonResponseCallback<ResponseResult<PayProductInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gamePackage", SdkCore.getInstance().getPackageName());
        // productId is filled from the game's own order id; since productNum is fixed at 1,
        // productPrice, totalPrice and originalPrice all carry the same final price.
        params.put("productId", payInfo.getCpOrderId());
        params.put("productName", payInfo.getProductName());
        params.put("productPrice", payInfo.getFinalPrice());
        params.put("productNum", 1);
        params.put("totalPrice", payInfo.getFinalPrice());
        params.put("originalPrice", payInfo.getFinalPrice());
        HttpClient.getInstance().postJson(
                UrlUtils.prependBaseUrl("order/v1/lecoin/calc"),
                params,
                callback);
    }
}
