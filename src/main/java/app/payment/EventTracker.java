/*
 * Reports payment-flow analytics events. Each static method creates one named event through
 * PlayEvents.createEvent, adds fields from its arguments, then calls send, so no state is shared
 * between calls and no call order is enforced. Wallet balances, product price and coupon fields
 * are added only when the matching object is non-null. Empty strings from MemberPayRequest or
 * recharge results are left out rather than sent blank. Coupon discount and coin cost come from
 * PayChannelUtils, not from here.
 */
package app.payment;

import android.text.TextUtils;

import app.analytics.EventBuilder;
import app.analytics.PlayEvents;
import app.coupon.Coupon;
import app.data.model.LeCoinInfo;
import app.data.model.PayProductInfo;
import app.pay.order.PayChannelUtils;
import com.meta.android.mpg.shared.data.model.MemberPayRequest;

public class EventTracker {
    public static void reportCouponPageShow() {
        PlayEvents.createEvent("event_intermodal_sdk_choose_coupon_page_show")
                .send();
    }

    /**
     * pay_type carries the integer channel code exactly as the caller passes it; no mapping
     * happens here.
     */
    public static void reportPayChannelClick(int payType) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay_channel_click");
        event.put("pay_type", payType);
        event.send();
    }

    /**
     * Builds the pay-out event with these fields: channel and price always; wallet fields when
     * leCoinInfo is present; leprice from the product; a coin sufficiency flag when both wallet
     * and product are known; and coupon discount and instance id when a coupon is given.
     */
    public static void reportPayOut(int payType, int payPrice, LeCoinInfo leCoinInfo, PayProductInfo payProductInfo, Coupon coupon) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay_out");
        event.put("pay_type", payType);
        event.put("pay_price", payPrice);
        // leCoinNum, leCoinBaseNum and leCoinAwardNum are copied into the three remaining_* keys
        // without change.
        if (leCoinInfo != null) {
            event.put("remaining_le_coins_new", leCoinInfo.leCoinNum);
            event.put("remaining_le_coin_account_new", leCoinInfo.leCoinBaseNum);
            event.put("remaining_gift_account_new", leCoinInfo.leCoinAwardNum);
        }
        if (payProductInfo != null) {
            event.put("leprice", payProductInfo.payAmount);
        }
        // The sufficiency flag needs both objects, because the coin cost comes from the product
        // and coupon and is compared with the wallet's leCoinNum; with either missing, the key is
        // omitted.
        if (!(leCoinInfo == null || payProductInfo == null)) {
            long remainingCoins;
            // getCoinAmount receives the price, the product and the possibly null coupon, and its
            // result is the cost tested against the balance below.
            int coinAmount = PayChannelUtils.getCoinAmount(payPrice, payProductInfo, coupon);
            if (leCoinInfo == null) {
                remainingCoins = 0;
            } else {
                remainingCoins = leCoinInfo.leCoinNum;
            }
            // The flag is 2 when the cost exceeds the balance or the balance is zero or negative,
            // otherwise 1. Example: cost 500 with balance 300 gives 2, with balance 800 gives 1,
            // and cost 0 with balance 0 still gives 2.
            event.put("determination_of_le_coin", (((long) coinAmount) > remainingCoins || remainingCoins <= 0) ? 2 : 1);
        }
        // voucherquota is the discount PayChannelUtils derives from the price and coupon;
        // instantiation_id is the coupon's id field.
        if (coupon != null) {
            event.put("voucherquota", PayChannelUtils.getDiscountValue(payPrice, coupon));
            event.put("instantiation_id", coupon.id);
        }
        event.send();
    }

    public static void reportPayPanelClick(String area) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay_panel_click");
        event.put("area", area);
        event.send();
    }

    /**
     * Sends the order id and the integer price at the point payment is invoked.
     */
    public static void reportPayInvoke(String orderId, int payPrice) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay_invoke");
        event.put("pay_order_id", orderId);
        event.put("pay_price", payPrice);
        event.send();
    }

    /**
     * Sends the same wallet, product and coupon fields as reportPayOut, plus the order id and the
     * coupon's couponId, but no coin sufficiency flag.
     */
    public static void reportLeCoinPaymentSuccess(String orderId, int payPrice, LeCoinInfo leCoinInfo, PayProductInfo payProductInfo, Coupon coupon) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_le_coin_payment_success");
        event.put("pay_order_id", orderId);
        event.put("pay_price", payPrice);
        if (leCoinInfo != null) {
            event.put("remaining_le_coins_new", leCoinInfo.leCoinNum);
            event.put("remaining_le_coin_account_new", leCoinInfo.leCoinBaseNum);
            event.put("remaining_gift_account_new", leCoinInfo.leCoinAwardNum);
        }
        if (payProductInfo != null) {
            event.put("leprice", payProductInfo.payAmount);
        }
        if (coupon != null) {
            event.put("voucherquota", PayChannelUtils.getDiscountValue(payPrice, coupon));
            event.put("instantiation_id", coupon.id);
            event.put("coupon_id", coupon.couponId);
        }
        event.send();
    }

    /**
     * Mirrors reportLeCoinPaymentSuccess under the failure event name and adds the caller's reason
     * with no emptiness check.
     */
    public static void reportLeCoinPaymentFailed(String orderId, int payPrice, LeCoinInfo leCoinInfo, PayProductInfo payProductInfo, Coupon coupon, String reason) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_le_coin_payment_failed");
        event.put("pay_order_id", orderId);
        event.put("pay_price", payPrice);
        event.put("reason", reason);
        if (leCoinInfo != null) {
            event.put("remaining_le_coins_new", leCoinInfo.leCoinNum);
            event.put("remaining_le_coin_account_new", leCoinInfo.leCoinBaseNum);
            event.put("remaining_gift_account_new", leCoinInfo.leCoinAwardNum);
        }
        if (payProductInfo != null) {
            event.put("leprice", payProductInfo.payAmount);
        }
        if (coupon != null) {
            event.put("voucherquota", PayChannelUtils.getDiscountValue(payPrice, coupon));
            event.put("instantiation_id", coupon.id);
            event.put("coupon_id", coupon.couponId);
        }
        event.send();
    }

    /**
     * The order id goes under the key orderid. Price, pay type and the fixed source label are
     * added only when memberPayRequest is non-null, so a null request sends just the order id.
     */
    public static void reportAdFreePrivilegePaySuccess(String orderId, MemberPayRequest memberPayRequest) {
        EventBuilder event = PlayEvents.createEvent("event_ad_free_privilege_pay_success");
        event.put("orderid", orderId);
        if (memberPayRequest != null) {
            event.put("price", memberPayRequest.price);
            // grade, funId and happyCoin are each skipped when null or empty, since
            // TextUtils.isEmpty treats both alike.
            if (!TextUtils.isEmpty(memberPayRequest.grade)) {
                event.put("grade", memberPayRequest.grade);
            }
            if (!TextUtils.isEmpty(memberPayRequest.funId)) {
                event.put("membercenter_type", memberPayRequest.funId);
            }
            if (!TextUtils.isEmpty(memberPayRequest.happyCoin)) {
                event.put("happy_coin", memberPayRequest.happyCoin);
            }
            event.put("members_pay_type", memberPayRequest.payType);
            event.put("source", "外部安装sdk支付");
        }
        event.send();
    }

    /**
     * In this failure variant the order id key is orderId. The reason is put only inside the
     * memberPayRequest block, so a null request drops the reason as well.
     */
    public static void reportAdFreePrivilegePayFailed(String orderId, MemberPayRequest memberPayRequest, String reason) {
        EventBuilder event = PlayEvents.createEvent("event_ad_free_privilege_pay_failed");
        event.put("orderId", orderId);
        if (memberPayRequest != null) {
            event.put("price", memberPayRequest.price);
            if (!TextUtils.isEmpty(memberPayRequest.grade)) {
                event.put("grade", memberPayRequest.grade);
            }
            if (!TextUtils.isEmpty(memberPayRequest.funId)) {
                event.put("membercenter_type", memberPayRequest.funId);
            }
            if (!TextUtils.isEmpty(memberPayRequest.happyCoin)) {
                event.put("happy_coin", memberPayRequest.happyCoin);
            }
            event.put("members_pay_type", memberPayRequest.payType);
            event.put("source", "外部安装sdk支付");
            event.put("reason", reason);
        }
        event.send();
    }

    /**
     * Sends the channel name and order id for a third-party coin recharge with no checks.
     */
    public static void reportLeCoinRechargeThird(String payChannel, String orderId) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_le_coin_recharge_third");
        event.put("pay_channel", payChannel);
        event.put("orderid", orderId);
        event.send();
    }

    /**
     * All four values are strings passed through unchanged, unlike reportPayInvoke, whose price is
     * an int.
     */
    public static void reportPay(String payType, String orderId, String payPrice, String instantiationId) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay");
        event.put("pay_type", payType);
        event.put("pay_order_id", orderId);
        event.put("pay_price", payPrice);
        event.put("instantiation_id", instantiationId);
        event.send();
    }

    /**
     * voucherQuota is supplied by the caller rather than computed from a coupon as in
     * reportPayOut; pay_from is passed through as an int.
     */
    public static void reportPaySuccess(String payType, String orderId, String payPrice, String instantiationId, int voucherQuota, int payFrom) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay_success");
        event.put("pay_type", payType);
        event.put("pay_order_id", orderId);
        event.put("pay_price", payPrice);
        event.put("instantiation_id", instantiationId);
        event.put("voucherQuota", voucherQuota);
        event.put("pay_from", payFrom);
        event.send();
    }

    /**
     * Carries the same keys as reportPaySuccess plus err_code and err_msg from the caller.
     */
    public static void reportPayFail(String payType, String orderId, String payPrice, String instantiationId, int voucherQuota, int errCode, String errMsg, int payFrom) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_pay_fail");
        event.put("pay_type", payType);
        event.put("pay_order_id", orderId);
        event.put("pay_price", payPrice);
        event.put("instantiation_id", instantiationId);
        event.put("pay_from", payFrom);
        event.put("voucherQuota", voucherQuota);
        event.put("err_code", errCode);
        event.put("err_msg", errMsg);
        event.send();
    }

    /**
     * result is the string success or fail, taken from the boolean. reason, pay_channel and
     * orderid are omitted when empty, while price is always sent, so a failure with no order still
     * reports the amount.
     */
    public static void reportLeCoinRechargeResult(boolean success, String payChannel, int price, String orderId, String reason) {
        EventBuilder event = PlayEvents.createEvent("event_intermodal_sdk_le_coin_recharge_result");
        event.put("result", success ? "success" : "fail");
        if (!TextUtils.isEmpty(reason)) {
            event.put("reason", reason);
        }
        if (!TextUtils.isEmpty(payChannel)) {
            event.put("pay_channel", payChannel);
        }
        event.put("price", price);
        if (!TextUtils.isEmpty(orderId)) {
            event.put("orderid", orderId);
        }
        event.send();
    }

    /**
     * Sends an event with no fields when the pay panel appears.
     */
    public static void reportPayPanelShow() {
        PlayEvents.createEvent("event_intermodal_sdk_pay_panel_show")
                .send();
    }

    public static void reportDontUseCouponClick() {
        PlayEvents.createEvent("event_intermodal_sdk_dont_use_coupon_button_click")
                .send();
    }


    /**
     * Sends the same membership fields as reportAdFreePrivilegePaySuccess under the view-shown
     * event name, with the order id keyed orderId and no reason.
     */
    public static void reportShowAdFreePrivilegePayView(String orderId, MemberPayRequest memberPayRequest) {
        EventBuilder event = PlayEvents.createEvent("event_show_ad_free_privilege_pay_view");
        event.put("orderId", orderId);
        if (memberPayRequest != null) {
            event.put("price", memberPayRequest.price);
            if (!TextUtils.isEmpty(memberPayRequest.grade)) {
                event.put("grade", memberPayRequest.grade);
            }
            if (!TextUtils.isEmpty(memberPayRequest.funId)) {
                event.put("membercenter_type", memberPayRequest.funId);
            }
            if (!TextUtils.isEmpty(memberPayRequest.happyCoin)) {
                event.put("happy_coin", memberPayRequest.happyCoin);
            }
            event.put("members_pay_type", memberPayRequest.payType);
            event.put("source", "外部安装sdk支付");
        }
        event.send();
    }
}
