/*
 * Turns server pay-way codes into PayOption entries, inflates and sizes a selectable view for
 * each, and computes the prices, coupon discounts and Le coin counts shown on them. Every figure
 * starts from getDiscountValue. getRemainingAmount then caps it to a money amount, and
 * getCoinAmount converts it to coins with the configured ratio. A PayOption keeps its pay-way code
 * in minAmount and its channel icon id in count, and the view and label methods branch on that
 * code.
 */
package app.pay.order;

import static com.meta.android.mpg.foundation.internal.ResourceUtil.getDrawableId;
import static com.meta.android.mpg.foundation.internal.ResourceUtil.getLayoutId;
import static com.meta.android.mpg.foundation.internal.ResourceUtil.getStringId;
import static com.meta.android.mpg.foundation.internal.ResourceUtil.getStringValue;
import static com.meta.android.mpg.foundation.internal.ResourceUtil.getViewId;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.model.LeCoinInfo;
import app.data.model.PayProductInfo;
import app.util3.AppContext;
import app.util3.BrowserLauncher;
import app.util3.Logger;
import app.util3.NumberFormatUtil;
import app.util3.ScreenUtils;
import app.util3.SdkInfo;
import app.util3.StringUtil;
import app.coupon.Coupon;
import com.meta.android.mpg.shared.data.model.InitConfig;
import pay.order.model.PayOption;
import sdk.core.SdkCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayChannelUtils {

    // Pay ways: 1 Alipay, 2 WeChat Pay, 32 Le coin, 16 simulated payment
    private static List<Integer> supportedWays = Arrays.asList(1, 2, 32, 16);

    /**
     * Coins per 100 units of amount, read from the init config on every call. It defaults to 100,
     * one coin per unit, when no Le coin config exists.
     */
    private static int getCoinRatio() {
        InitConfig.LeCoinConfig config = SdkCore.getInstance().getInitConfig().leCoin;
        return config == null ? 100 : config.rate;
    }

    /**
     * Money left after the coupon, rounded up to a whole unit; a discount at or above the amount
     * gives 0. Example: amount 1000 with a fixed coupon worth 150 gives 850, and a fractional
     * discount of 33.3 on 100 gives ceil(66.7) = 67.
     */
    public static int getRemainingAmount(int amount, Coupon coupon) {
        float disAmount = getDiscountValue(amount, coupon);
        return disAmount >= amount ? 0 : Double.valueOf(Math.ceil(amount - disAmount)).intValue();
    }

    /**
     * The base is info.payAmount when product info exists, otherwise amount times the ratio over
     * 100. The discount is scaled by the same ratio, and the result is clamped at 0 and truncated.
     * Example with no info: amount 1000 and discount 150 give 850 coins at ratio 100, or 100 - 15
     * = 85 at ratio 10.
     */
    public static int getCoinAmount(int amount, PayProductInfo info, Coupon coupon) {
        float disAmount = getDiscountValue(amount, coupon);
        return Float.valueOf(
                Math.max(((info != null ? info.payAmount : (1L * amount * getCoinRatio() / 100)) - disAmount * getCoinRatio() / 100), 0)
        ).intValue();
    }

    /**
     * Code 1 gives blue, code 2 green, and anything else, including a null option, orange.
     */
    public static int getChannelButtonBackground(PayOption option) {
        int bgItem = getDrawableId("mpg_selector_btn_round_rect_orange");
        if (option != null) {
            if (option.minAmount == 1) {
                bgItem = getDrawableId("mpg_selector_btn_round_rect_blue");
            } else if (option.minAmount == 2) {
                bgItem = getDrawableId("mpg_selector_btn_round_rect_green");
            }
        }
        return bgItem;
    }

    /**
     * Inflates without a parent, so the caller must attach the view. The subtitle appears only for
     * code 32 when the config has non-empty text. The option is stored as the tag so callers can
     * read it back with getTag, and its checked flag becomes the selected state.
     */
    public static View createChannelView(Context context, PayOption option) {
        View channelView = LayoutInflater.from(context).inflate(getLayoutId("mpg_item_pay_channel"), null);
        TextView titleView = channelView.findViewById(getViewId("tv_pay_name"));
        TextView subTitleView = channelView.findViewById(getViewId("tv_pay_desc"));

        titleView.setText(option.label);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, option.count, 0, 0);
        InitConfig.LeCoinConfig config = SdkCore.getInstance().getInitConfig().leCoin;
        if (option.minAmount == 32 && config != null && !TextUtils.isEmpty(config.text)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(config.text);
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        channelView.setTag(option);
        channelView.setSelected(option.checked);
        return channelView;
    }

    /**
     * More than four items each get a fixed 78 dp. Otherwise the available width, less 20 dp per
     * side and 8 dp between neighbours, is split evenly. Example where 20 dp is 60 px and 8 dp is
     * 24 px: availWidth 1080 and size 3 give (1080 - 120 - 48) / 3 = 304 px.
     */
    public static LinearLayout.LayoutParams createItemLayoutParams(int size, int availWidth) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int marginRight = ScreenUtils.dpToPx(AppContext.getContext(), 8);
        params.setMargins(0, 0, marginRight, 0);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        int itemWidth;
        if (size > 4) {
            itemWidth = ScreenUtils.dpToPx(AppContext.getContext(), 78);
        } else {
            itemWidth = (availWidth - 2 * ScreenUtils.dpToPx(AppContext.getContext(), 20) - (size - 1) * ScreenUtils.dpToPx(AppContext.getContext(), 8)) / size;
        }
        params.width = itemWidth;
        Logger.debug("itemWidth:" + itemWidth + ">>size:" + size + "totalWidth:" + availWidth);
        return params;
    }

    public static String getCouponText(Coupon coupon) {
        return coupon.getDisplayText();
    }

    /**
     * Text for the undiscounted price, returned only when the coupon discounts something;
     * otherwise, or with no option, the result is empty. Code 32 shows the full coin count before
     * discount, and other codes show the raw amount.
     */
    public static String getAmountText(PayOption option, PayProductInfo info, int amount, Coupon coupon) {
        if (getDiscountValue(amount, coupon) <= 0 || option == null) {
            return "";
        }
        String amountText;
        if (option.minAmount == 32) {
            long leCoinNum = info != null ? info.payAmount : (1L * amount * getCoinRatio() / 100);
            amountText = AppContext.getContext().getString(getStringId("mpg_pay_le_coin_amount"), String.valueOf(leCoinNum));
        } else {
            amountText = NumberFormatUtil.formatChineseAlt(amount);
        }
        return amountText;
    }

    /**
     * gameId is added only when non-empty. Any exception while reading the order or building the
     * JSON is logged, and the method then returns "" instead of throwing.
     */
    public static String toOrderJson(InternalPayInfo orderInfo, String sourceFrom) {
        try {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("productCode", orderInfo.getProductCode());
            payMap.put("price", orderInfo.getFinalPrice());
            payMap.put("cpOrderId", orderInfo.getCpOrderId());
            payMap.put("productName", orderInfo.getProductName());
            payMap.put("cpExtra", orderInfo.getCpExtra());
            payMap.put("apiKey", SdkCore.getInstance().getAppId());
            payMap.put("packageName", SdkCore.getInstance().getPackageName());
            String gameId = SdkCore.getInstance().getInitConfig().gameId;
            if (!StringUtil.isEmpty(gameId)) {
                payMap.put("gameId", gameId);
            }
            payMap.put("sdkVersion", SdkInfo.getSdkVersionName());
            payMap.put("source", sourceFrom);
            payMap.put("originPrice", orderInfo.getOriginalPrice());
            payMap.put("productDiscount", orderInfo.getDiscountRate());
            return new JSONObject(payMap).toString();
        } catch (Exception e) {
            Logger.error("pay convert json error", e);
        }
        return "";
    }

    /**
     * Keeps, in input order, the coupons whose isAvailable accepts this amount; a null list gives
     * a new empty list.
     */
    public static List<Coupon> filterCouponsByAmount(int amount, List<Coupon> coupons) {
        List<Coupon> result = new ArrayList<>();
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                if (coupon.isAvailable(amount)) {
                    result.add(coupon);
                }
            }
        }
        return result;
    }

    /**
     * Creates one option per code, in order, with only the first checked, so a channel is
     * preselected. An unknown code still yields an option holding only its code and checked flag.
     */
    public static List<PayOption> buildPayChannels(List<Integer> payWays) {
        List<PayOption> result = new ArrayList<>();
        if (payWays != null) {
            for (int i = 0, len = payWays.size(); i < len; i++) {
                PayOption payOption = new PayOption();
                int payWay = payWays.get(i);

                payOption.minAmount = payWay;
                payOption.checked = (i == 0);
                switch (payWay) {
                    case 32:
                        payOption.label = getStringValue("mpg_pay_le_coin");
                        payOption.count = getDrawableId("mpg_icon_pay_channel_lecoin");
                        break;
                    case 2:
                        payOption.label = getStringValue("mpg_wxpay");
                        // Building a list that contains WeChat calls BrowserLauncher.init as a
                        // side effect.
                        BrowserLauncher.init(AppContext.getContext());
                        payOption.count = getDrawableId("mpg_icon_pay_channel_wx");
                        payOption.maxAmount = getDrawableId("mpg_icon_pay_wx");
                        break;
                    case 16:
                        // Uses a literal label instead of a string resource and reuses the Le coin
                        // icon.
                        payOption.label = "模拟支付";
                        payOption.count = getDrawableId("mpg_icon_pay_channel_lecoin");
                        break;
                    case 1:
                        payOption.label = getStringValue("mpg_alipay");
                        payOption.count = getDrawableId("mpg_icon_pay_channel_ali");
                        payOption.maxAmount = getDrawableId("mpg_icon_pay_ali");
                        break;
                }
                result.add(payOption);
            }
        }
        return result;
    }

    /**
     * Code 32 shows the coins after discount; every other code shows the money remaining after the
     * coupon.
     */
    public static String getChannelDescription(PayOption option, PayProductInfo info, int amount, Coupon coupon) {
        if (option != null) {
            return option.minAmount == 32 ? AppContext.getContext().getString(
                    getStringId("mpg_pay_le_coin_amount"), getCoinAmount(amount, info, coupon))
                    : NumberFormatUtil.formatChineseAlt(getRemainingAmount(amount, coupon));
        }
        return "";
    }

    /**
     * Keeps only types 1 and 2, the two that getDiscountValue prices; any other type would
     * discount nothing.
     */
    public static List<Coupon> filterValidCoupons(List<Coupon> coupons) {
        List<Coupon> list = new ArrayList<>();
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                // Coupon types: 1 fixed amount, 2 percentage discount
                if (coupon.type == 1 ||coupon.type == 2) {
                    list.add(coupon);
                }
            }
        }
        return list;
    }

    /**
     * Raw discount, not capped at the amount; capping happens in the callers. Type 2 treats rate
     * as tenths, so rate 8 on 1000 gives (10 - 8) * 0.1 * 1000 = 200. A null coupon, rate 0 or any
     * other type gives 0, which getAmountText reads as no discount.
     */
    public static float getDiscountValue(int amount, Coupon coupon) {
        if (coupon == null) {
            return 0;
        }
        float discount = 0;
        if (coupon.type == 1) {
            discount = (float) coupon.value;
        } else if (coupon.type == 2) {
            if (coupon.rate != 0) {
                discount = Double.valueOf((10 - coupon.rate) * 0.1 * amount).floatValue();
            }
        }
        return discount;
    }

    /**
     * For code 32, the coins needed are compared with the cached balance in PayChannelCache.
     * Enough coins shows the pay count; too few, or no cached balance, shows the recharge prompt.
     * Codes 1, 2 and 16 show the remaining amount, and other codes or a null option give an empty
     * string.
     */
    public static String getChannelSubtitle(PayOption option, PayProductInfo info, int amount, Coupon coupon) {
        if (option != null) {
            String payLabel;
            if (option.minAmount == 32) {
                long coinAmount = getCoinAmount(amount, info, coupon);
                LeCoinInfo leCoinInfo = PayChannelCache.getInstance().leCoinInfo;
                if (leCoinInfo != null && leCoinInfo.leCoinNum >= coinAmount) {
                    payLabel = AppContext.getContext().getString(getStringId("mpg_le_coin_pay_num"), String.valueOf(coinAmount));
                } else {
                    payLabel = AppContext.getContext().getString(getStringId("mpg_recharge_le_coin"));
                }
            } else if (option.minAmount == 2) {
                payLabel = AppContext.getContext().getString(getStringId("mpg_wxpay_num"), NumberFormatUtil.formatChineseAlt(getRemainingAmount(amount, coupon)));
            } else if (option.minAmount == 1) {
                payLabel = AppContext.getContext().getString(getStringId("mpg_alipay_num"), NumberFormatUtil.formatChineseAlt(getRemainingAmount(amount, coupon)));
            } else if (option.minAmount == 16) {
                payLabel = AppContext.getContext().getString(getStringId("mpg_simulate_num"), NumberFormatUtil.formatChineseAlt(getRemainingAmount(amount, coupon)));
            } else {
                payLabel = "";
            }
            return payLabel;
        }
        return "";
    }

    /**
     * Keeps input order and any duplicates; a null input gives an empty list.
     */
    public static List<Integer> filterSupportedPayWays(List<Integer> payWays) {
        List<Integer> result = new ArrayList<>();
        if (payWays != null) {
            for (Integer payWay : payWays) {
                if (supportedWays.contains(payWay)) {
                    result.add(payWay);
                }
            }
        }
        return result;
    }

}
