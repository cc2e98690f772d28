/*
 * Binds each coupon to a row: selection icon, value text, spending limit, validity period,
 * description, and a background showing whether the coupon is usable at the price given at
 * construction. The adapter starts with an empty list, and the dialog fills it through setData.
 */
package coupon.dialog;

import android.content.Context;
import android.widget.TextView;

import app.util3.ClickableText;
import app.util3.NumberFormatUtil;
import app.util3.ScreenUtils;
import app.util3.StringUtil;
import app.util3.TimeUtil;
import app.coupon.Coupon;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;

import java.util.ArrayList;

public class CouponListAdapter extends SingleLayoutAdapter<Coupon> {
    private int price;

    public CouponListAdapter(Context context, int price) {
        super(context, ResourceUtil.getLayoutId("mpg_item_coupon"), new ArrayList<Coupon>());
        this.price = price;
    }

    private CharSequence buildValueText(Coupon coupon) {
        // Type 1 shows "¥" followed by the formatted amount. Type 2 shows the discount formatted
        // with "#.#" followed by "折". Any other type falls through to a fixed placeholder string.
        if (coupon.type == 1) {
            String amount = NumberFormatUtil.formatChinese(coupon.amount);
            ClickableText.Builder builder = new ClickableText.Builder();
            builder.append("¥");
            builder.setTextSizePx(ScreenUtils.dp2px(context, 9f));
            builder.append(amount);
            builder.setTextSizePx(ScreenUtils.dp2px(context, 9f));
            builder.setBold(true);
            return builder.build();
        } else if (coupon.type == 2) {
            String discount = StringUtil.formatNumber(coupon.discount, "#.#");
            ClickableText.Builder builder = new ClickableText.Builder();
            builder.append(discount + "折");
            builder.setTextSizePx(ScreenUtils.dp2px(context, 18f));
            builder.setBold(true);
            return builder.build();
        }
        return "暂不支持的优惠类型";
    }

    private void bindSelectionIcon(ViewHolder holder, Coupon coupon) {
        holder.setImageRes(ResourceUtil.getViewId("img_coupon_sel"),
                ResourceUtil.getDrawableId(coupon.selected ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    @Override
    protected void convertItem(ViewHolder holder, Coupon coupon, int pos) {
        bindSelectionIcon(holder, coupon);
        TextView tvValue = (TextView) holder.findView(ResourceUtil.getViewId("tv_coupon_number"));
        tvValue.setText(buildValueText(coupon));
        int maxLimit = coupon.limitAmount;
        String max;
        // A limitAmount of 0 means the coupon has no spending limit, so a fixed string replaces
        // the formatted limit.
        if (maxLimit == 0) {
            max = ResourceUtil.getString("mpg_coupon_no_limit");
        } else {
            max = ResourceUtil.getFormattedString("mpg_welfare_coupon_limit_format", NumberFormatUtil.formatChinese(maxLimit));
        }
        holder.setText(ResourceUtil.getViewId("tv_coupon_max"), max);
        String time;
        // The sentinel end time shows a fixed string instead of a date range. Other coupons show
        // start and end dates, each as yyyy.MM.dd, joined by a hyphen.
        if (coupon.endTime == Coupon.MAX_END_TIME) {
            time = ResourceUtil.getString("mpg_coupon_max_end_time");
        } else {
            time = TimeUtil.formatDate(coupon.startTime, "yyyy.MM.dd") + "-" + TimeUtil.formatDate(coupon.endTime, "yyyy.MM.dd");
        }
        holder.setText(ResourceUtil.getViewId("tv_coupon_time"), time);
        holder.setText(ResourceUtil.getViewId("tv_coupon_des"), coupon.description);

        // This uses the same isAvailable(price) check as the dialog's click handler, so rows drawn
        // as unusable also ignore taps.
        boolean canUse = coupon.isAvailable(price);
        holder.setBackgroundRes(ResourceUtil.getViewId("rl_coupon_number"),
                ResourceUtil.getDrawableId(canUse ? "mpg_icon_coupon_bg_sel" : "mpg_icon_coupon_bg_un_sel"));
    }
}
