/*
 * The payment paths of the game SDK's server stand-in (see SdkServer): pay channels, orders, channel prepay,
 * order queries, le coins and coupons. A plain stand-in for billing: orders live in the in-memory "payOrders" object
 * of the data (by order code) and stay unpaid; nothing here answers paid by itself. Only a test's own call sets an
 * order paid (setOrderPaid), lists the mock channel (addChannel), gives le coins to pay with (setCoins; a le-coin
 * prepay then deducts them and marks the order paid) or gives a coupon (addCoupon). Membership answers no member.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {
    /** The channels listed at the start: Alipay (1), WeChat H5 (2), le coin (32); the mock channel (16) is not. */
    private static final int[] CHANNELS = {1, 2, 32};
    private static final AtomicInteger SEQUENCE = new AtomicInteger(5000);

    private PayRoutes() {
    }

    static void install(SdkServer s) {
        if (!s.data.has("payChannels")) {
            JsonArray channels = new JsonArray();
            for (int channel : CHANNELS) {
                channels.add(channel);
            }
            s.data.add("payChannels", channels);
        }
        if (!s.data.has("payOrders")) {
            s.data.add("payOrders", new JsonObject());
        }
        if (!s.data.has("payCoupons")) {
            s.data.add("payCoupons", new JsonArray());
        }
        if (!s.data.has("leCoins")) {
            s.data.addProperty("leCoins", 0L);
        }

        s.route("payment/v1/channel/list", r -> {
            synchronized (s.data) {
                return s.data.getAsJsonArray("payChannels").deepCopy();
            }
        });
        s.route("order/v1/create", r -> create(s, r, true));
        s.route("order/v1/self/create", r -> create(s, r, false));
        s.route("order/v1/pay/prepay", r -> {
            synchronized (s.data) {
                JsonObject order = order(s, r.param("orderCode"));
                int channel = Integer.parseInt(r.param("payChannel"));
                JsonObject out = new JsonObject();
                out.addProperty("orderCode", order.get("orderCode").getAsString());
                out.addProperty("channel", channel);
                out.addProperty("appid", "");
                out.addProperty("merchantId", "");
                out.addProperty("payAmount", order.get("payAmount").getAsInt());
                if (channel == 1) {
                    JsonObject ali = new JsonObject();
                    ali.addProperty("aliPayParam", "out_trade_no=" + order.get("orderCode").getAsString()
                            + "&total_amount=" + order.get("payAmount").getAsInt());
                    out.add("aliPayInfo", ali);
                } else if (channel == 2) {
                    JsonObject wx = new JsonObject();
                    wx.addProperty("payUrl", "{base}pages/wxpay.html?orderCode=" + order.get("orderCode").getAsString());
                    wx.addProperty("refer", "{base}");
                    out.add("wxPayInfo", wx);
                } else if (channel == 32) {
                    long coins = coins(s, order.get("payAmount").getAsInt());
                    long balance = s.data.get("leCoins").getAsLong();
                    if (balance < coins) {
                        throw new SdkServer.ApiError(400, "乐币余额不足");
                    }
                    s.data.addProperty("leCoins", balance - coins);
                    order.addProperty("paid", true);
                    order.addProperty("shipped", true);
                }
                order.addProperty("channel", channel);
                return out;
            }
        });
        s.route("order/v1/pay/query", r -> {
            synchronized (s.data) {
                JsonElement order = s.data.getAsJsonObject("payOrders").get(String.valueOf(r.param("orderCode")));
                return new JsonPrimitive(order != null && order.getAsJsonObject().get("paid").getAsBoolean());
            }
        });
        s.route("order/v1/query/state", r -> {
            synchronized (s.data) {
                JsonObject order = order(s, r.param("orderCode"));
                JsonObject out = new JsonObject();
                out.add("paid", order.get("paid"));
                out.add("shipped", order.get("shipped"));
                return out;
            }
        });
        s.route("combine/order/v1/compat/cancelorder", r -> {
            synchronized (s.data) {
                JsonObject order = order(s, r.param("orderCode"));
                order.addProperty("cancelled", !order.get("paid").getAsBoolean());
                return new JsonPrimitive(!order.get("paid").getAsBoolean());
            }
        });
        s.route("order/v1/compat/generate/sign", r -> {
            synchronized (s.data) {
                int amount = r.param("payAmount") == null ? 0 : Integer.parseInt(r.param("payAmount"));
                JsonObject order = newOrder(s, r.param("productCode"), r.param("productName"), r.param("cpOrderId"), amount, amount);
                JsonObject out = new JsonObject();
                out.add("o", order.get("orderCode"));
                out.addProperty("type", r.param("payType"));
                out.addProperty("amount", r.param("payAmount"));
                out.addProperty("v", r.param("voucherId") == null ? "" : r.param("voucherId"));
                return out;
            }
        });
        s.route("member/v1/configs", r -> {
            JsonArray intervals = new JsonArray();
            intervals.add(1);
            intervals.add(2);
            JsonObject out = new JsonObject();
            out.add("pullPayResultIntevals", intervals);
            return out;
        });
        s.route("lecoin/v1/lecoin/user/balance", r -> {
            synchronized (s.data) {
                long coins = s.data.get("leCoins").getAsLong();
                JsonObject out = new JsonObject();
                out.addProperty("leCoinBaseNum", coins);
                out.addProperty("leCoinAwardNum", 0);
                out.addProperty("leCoinNum", coins);
                return out;
            }
        });
        s.route("order/v1/lecoin/calc", r -> {
            synchronized (s.data) {
                int price = Integer.parseInt(r.param("totalPrice"));
                long coins = coins(s, price);
                JsonObject out = new JsonObject();
                out.addProperty("productName", r.param("productName"));
                out.addProperty("originalPriceText", coins + "乐币");
                out.addProperty("totalPriceText", coins + "乐币");
                out.addProperty("discountText", "");
                out.addProperty("payButtonText", "乐币支付" + coins);
                out.addProperty("payAmount", coins);
                return out;
            }
        });
        s.route("coupon/v1/my/coupon/by/gid/query", r -> {
            synchronized (s.data) {
                JsonObject out = new JsonObject();
                out.add("list", s.data.getAsJsonArray("payCoupons").deepCopy());
                return out;
            }
        });
    }

    /** Lists a channel (such as the mock channel 16) after the others (a test's own call). */
    public static void addChannel(SdkServer s, int channel) {
        synchronized (s.data) {
            s.data.getAsJsonArray("payChannels").add(channel);
        }
    }

    /** Sets the player's le-coin balance (a test's own call). */
    public static void setCoins(SdkServer s, long coins) {
        synchronized (s.data) {
            s.data.addProperty("leCoins", coins);
        }
    }

    /** The player's le-coin balance now. */
    public static long coins(SdkServer s) {
        synchronized (s.data) {
            return s.data.get("leCoins").getAsLong();
        }
    }

    /** Marks the order paid and shipped, as the billing side would once paid (a test's own call). */
    public static void setOrderPaid(SdkServer s, String orderCode) {
        synchronized (s.data) {
            JsonObject order = order(s, orderCode);
            order.addProperty("paid", true);
            order.addProperty("shipped", true);
        }
    }

    /** The orders made so far, by order code: orderCode, cpOrderId, amount, payAmount, couponCode, channel, paid. */
    public static JsonObject orders(SdkServer s) {
        synchronized (s.data) {
            return s.data.getAsJsonObject("payOrders").deepCopy();
        }
    }

    /**
     * Gives the player a coupon (a test's own call): type 1 takes {@code value} fen off, type 2 pays
     * {@code value} tenths of the price; limitAmount 0 is no limit.
     */
    public static void addCoupon(SdkServer s, String code, int type, int value, int limitAmount, String description) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", "c" + SEQUENCE.incrementAndGet());
        coupon.addProperty("couponId", "cp" + code);
        coupon.addProperty("code", code);
        coupon.addProperty("type", type);
        coupon.addProperty("value", type == 1 ? value : 0);
        coupon.addProperty("rate", type == 2 ? value : 0);
        coupon.addProperty("amount", type == 1 ? value : 0);
        coupon.addProperty("discount", type == 2 ? value : 0);
        coupon.addProperty("limitAmount", limitAmount);
        coupon.addProperty("startTime", System.currentTimeMillis());
        coupon.addProperty("endTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        coupon.addProperty("description", description);
        synchronized (s.data) {
            s.data.getAsJsonArray("payCoupons").add(coupon);
        }
    }

    /** order/v1/create and order/v1/self/create: a new unpaid order, with a coupon the player holds if one is given. */
    private static JsonElement create(SdkServer s, SdkServer.Request r, boolean withCoupon) {
        synchronized (s.data) {
            int amount = r.json.get("amount").getAsInt();
            int payAmount = r.json.get("payAmount").getAsInt();
            String couponCode = withCoupon ? r.param("couponCode") : null;
            if (couponCode != null) {
                boolean owned = false;
                for (JsonElement c : s.data.getAsJsonArray("payCoupons")) {
                    owned |= couponCode.equals(c.getAsJsonObject().get("code").getAsString());
                }
                if (!owned) {
                    throw new SdkServer.ApiError(400, "优惠券不可用");
                }
            }
            JsonObject order = newOrder(s, r.param("productCode"), r.param("productName"), r.param("cpOrderId"), amount, payAmount);
            order.addProperty("couponCode", couponCode == null ? "" : couponCode);
            JsonObject out = new JsonObject();
            out.add("orderCode", order.get("orderCode"));
            out.addProperty("payAmount", payAmount);
            out.addProperty("couponAmount", amount - payAmount);
            out.addProperty("expirePayDuration", "900");
            out.addProperty("productCode", r.param("productCode"));
            out.addProperty("productName", r.param("productName"));
            out.addProperty("count", r.json.has("count") ? r.json.get("count").getAsInt() : 1);
            return out;
        }
    }

    private static JsonObject newOrder(SdkServer s, String productCode, String productName, String cpOrderId, int amount, int payAmount) {
        JsonObject order = new JsonObject();
        String orderCode = "o" + SEQUENCE.incrementAndGet();
        order.addProperty("orderCode", orderCode);
        order.addProperty("cpOrderId", cpOrderId == null ? "" : cpOrderId);
        order.addProperty("productCode", productCode);
        order.addProperty("productName", productName);
        order.addProperty("amount", amount);
        order.addProperty("payAmount", payAmount);
        order.addProperty("channel", 0);
        // nothing to pay is not billing: an order of 0 is paid as made
        order.addProperty("paid", payAmount == 0);
        order.addProperty("shipped", payAmount == 0);
        s.data.getAsJsonObject("payOrders").add(orderCode, order);
        s.log("order " + orderCode + " " + productName + " " + payAmount);
        return order;
    }

    private static JsonObject order(SdkServer s, String orderCode) {
        JsonElement order = orderCode == null ? null : s.data.getAsJsonObject("payOrders").get(orderCode);
        if (order == null) {
            throw new SdkServer.ApiError(400, "订单不存在");
        }
        return order.getAsJsonObject();
    }

    /** Le coins for an amount in fen, at the init config's rate (coins per 100 fen). */
    private static long coins(SdkServer s, int amount) {
        JsonObject leCoin = s.data.getAsJsonObject("initConfig").getAsJsonObject("leCoin");
        int rate = leCoin == null ? 100 : leCoin.get("rate").getAsInt();
        return (long) amount * rate / 100;
    }
}
