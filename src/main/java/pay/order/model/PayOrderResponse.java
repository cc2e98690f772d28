/*
 * Gson model of a pay order response: order code, channel, app and merchant ids, amount, QR code
 * URL, and two nested objects carrying channel-specific payment data. Each field is bound to the
 * JSON key named in its annotation.
 */
package pay.order.model;

import com.google.gson.annotations.SerializedName;

public class PayOrderResponse {
    @SerializedName("orderCode")
    public String orderCode;
    @SerializedName("channel")
    public int channel;
    @SerializedName("appid")
    public String appId;
    @SerializedName("merchantId")
    public String merchantId;
    @SerializedName("payAmount")
    public int payAmount = -1;
    @SerializedName("qrCodeUrl")
    public String qrCodeUrl;
    @SerializedName("wxPayInfo")
    public WxPayInfo wxPayInfo;
    @SerializedName("aliPayInfo")
    public AliPayInfo aliPayInfo;

    /**
     * Holds the signing fields, and optionally a pay URL, for one payment channel. Every value is
     * kept as a string, timestamp included.
     */
    public static class WxPayInfo {
        @SerializedName("prepayId")
        public String prepayId;
        @SerializedName("nonceStr")
        public String nonceStr;
        @SerializedName("packageStr")
        public String packageStr;
        @SerializedName("signType")
        public String signType;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("sign")
        public String sign;
        @SerializedName("payUrl")
        public String payUrl;
        @SerializedName("refer")
        public String refer;
    }

    /**
     * The other channel's data is a single parameter string, passed on as is.
     */
    public static class AliPayInfo {
        @SerializedName("aliPayParam")
        public String aliPayParam;
    }
}
