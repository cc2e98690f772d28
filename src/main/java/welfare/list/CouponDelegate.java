/*
 * Binds coupon welfare rows in the item layout shared with code-key rows, reusing CdKeyDelegate's
 * static helpers for the image width and the action button. convert shows the coupon info block
 * with a deduction or discount value and a spending threshold. It sets the title and validity
 * text, then tags the content area and button for the shared click listener. The adapter-set flags
 * are read on each bind.
 */
package welfare.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.click.ClickListener;
import app.util3.AppContext;
import app.util3.ClickableText;
import app.util3.ScreenUtils;

import com.meta.android.mpg.account.internal.data.model.welfare.AwardInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import list.adapter.ViewHolder;
import ui.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

public class CouponDelegate implements ItemViewDelegate<WelfareInfo> {

    private WelfareAdapter.ItemClickListener listener;
    // When set, the action button always shows the receive style instead of the status-based one
    private boolean altStyle = false;
    private boolean groupTitleEnabled;

    public CouponDelegate(WelfareAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no award the result is a fixed zero string. couponType 1 is a fixed amount in
     * hundredths after a currency sign: 1500 shows 15 and 1250 shows 12.5. Any other type is a
     * rate followed by a fixed suffix: couponDiscount 8.5 becomes 850 and shows 8.5, and 8.0
     * becomes 800 and shows 8.
     */
    private CharSequence buildDeductionText(WelfareInfo welfareInfo) {
        String str = "";
        CharSequence zeroText = "\uffe50";
        AwardInfo awardInfo = welfareInfo.awardList == null || welfareInfo.awardList.isEmpty() ? null : welfareInfo.awardList.get(0);
        if (awardInfo == null) {
            return zeroText;
        }
        ClickableText.Builder builder;
        if (awardInfo.couponType == 1) {
            builder = new ClickableText.Builder();
            builder.append("\uffe5");
            builder.append(formatDiscount(awardInfo.couponDeductionAmount));
            builder.setAbsoluteSize(ScreenUtils.dp2px(AppContext.getContext(), 16.0f));
        } else {
            // The int cast truncates rather than rounds the scaled rate.
            int discount = (int) (awardInfo.couponDiscount * 100.0f);
            if (discount % 100 == 0) {
                str = String.valueOf(discount / 100);
            } else {
                str = String.format("%.1f", Float.valueOf(((float) discount) * 1.0f / 100.0f));
            }
            builder = new ClickableText.Builder();
            builder.append(str);
            builder.setAbsoluteSize(ScreenUtils.dp2px(AppContext.getContext(), 16.0f));
            builder.append("\u6298");
        }
        return builder.build();
    }

    // Formats an amount given in hundredths, keeping one decimal only when needed
    private String formatDiscount(int amount) {
        // String.format without a locale uses the default locale, so the decimal separator can be
        // a comma on some devices.
        if (amount % 100 == 0) {
            return String.valueOf(amount / 100);
        }
        return String.format("%.1f", Float.valueOf(((float) amount) * 1.0f / 100.0f));
    }

    /**
     * couponLimitAmount of the first award is in hundredths; zero, negative or no award gives a
     * fixed no-threshold label, otherwise the amount is wrapped in fixed text, so 2000 shows 20.
     */
    private String buildThresholdText(Context context, WelfareInfo welfareInfo) {
        int limitAmount;
        if (welfareInfo.awardList == null || welfareInfo.awardList.isEmpty()) {
            limitAmount = 0;
        } else {
            limitAmount = welfareInfo.awardList.get(0).couponLimitAmount;
        }
        if (limitAmount <= 0) {
            return "\u65e0\u95e8\u69db";
        }
        return "\u6ee1" + formatDiscount(limitAmount) + "\u5143\u53ef\u7528";
    }

    /**
     * Before receipt this is the first award's brieflyDescTwo, or empty with no award. After
     * receipt it is a fixed prefix plus effEndTime to the minute, where -1 selects a fixed
     * permanent label; with no award the time falls back to 0, which formats as the epoch start in
     * the default time zone.
     */
    private String buildValidityText(WelfareInfo welfareInfo) {
        String str = "";
        if (!welfareInfo.hasGotWelfare()) {
            return welfareInfo.awardList == null || welfareInfo.awardList.isEmpty() ? str : welfareInfo.awardList.get(0).brieflyDescTwo;
        }
        long effEndTime = welfareInfo.awardList == null || welfareInfo.awardList.isEmpty() ? 0 : welfareInfo.awardList.get(0).effEndTime;
        StringBuilder sb = new StringBuilder();
        sb.append("\u6709\u6548\u671f\u81f3 ");
        if (effEndTime != -1) {
            str = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(effEndTime);
        } else {
            str = "\u6c38\u4e45\u6709\u6548";
        }
        sb.append(str);
        return sb.toString();
    }

    @Override
    public int getItemViewLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_assistant_item_coupon");
    }

    @Override
    public void convert(ViewHolder viewHolder, WelfareInfo welfareInfo, int position) {
        viewHolder.setText(ResourceUtil.getId("tv_group_title"), welfareInfo.groupText + " (" + welfareInfo.totalCountGroup + ")");
        viewHolder.setVisible(ResourceUtil.getId("ll_parent_title"), groupTitleEnabled && welfareInfo.showTitle);
        // Widens the shared image container to 65 dp and shows the coupon block, undoing what the
        // code-key delegate sets on the same layout.
        CdKeyDelegate.setImageWidth(viewHolder, ScreenUtils.dp2px(AppContext.getContext(), 65.0f));
        viewHolder.findView(ResourceUtil.getId("ll_parent_coupon_info")).setVisibility(View.VISIBLE);
        ((TextView) viewHolder.findView(ResourceUtil.getId("tv_deduction"))).setText(buildDeductionText(welfareInfo));
        viewHolder.setText(ResourceUtil.getId("tv_limit"), buildThresholdText(AppContext.getContext(), welfareInfo));
        // Coupons use a fixed background drawable instead of loading an icon.
        viewHolder.setImageRes(ResourceUtil.getId("iv_img"), ResourceUtil.getDrawableId("mpg_bg_welfare_coupon"));
        viewHolder.setText(ResourceUtil.getId("tv_title"), welfareInfo.name);
        viewHolder.setText(ResourceUtil.getId("tv_get_status"), buildValidityText(welfareInfo));
        int infoId = ResourceUtil.getId("tv_info");
        String str = "";
        viewHolder.setText(infoId, welfareInfo.awardList == null || welfareInfo.awardList.isEmpty() ? str : welfareInfo.awardList.get(0).brieflyDescOne);
        CdKeyDelegate.applyActionButton(viewHolder, welfareInfo);
        // altStyle replaces the status-based button with the receive style.
        if (altStyle) {
            CdKeyDelegate.applyReceiveButton(viewHolder);
        } else {
            CdKeyDelegate.applyActionButton(viewHolder, welfareInfo);
        }
        // Tags the content area and button with the item so the listener can find it from either
        // view.
        RelativeLayout relativeLayout = (RelativeLayout) viewHolder.findView(ResourceUtil.getId("rl_parent_content"));
        relativeLayout.setTag(welfareInfo);
        relativeLayout.setOnClickListener(clickListener);
        TextView textView = (TextView) viewHolder.findView(ResourceUtil.getId("tv_action"));
        textView.setTag(welfareInfo);
        textView.setOnClickListener(clickListener);
    }

    // Forwards clicks on views tagged with a WelfareInfo to the item listener
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            if (listener != null) {
                Object tag = view.getTag();
                if (tag instanceof WelfareInfo) {
                    listener.onItemClick(view, (WelfareInfo) tag);
                }
            }
        }
    };

    public void setAltStyle(boolean altStyle) {
        this.altStyle = altStyle;
    }

    @Override
    public boolean isForViewType(WelfareInfo welfareInfo, int position) {
        return welfareInfo.isCouponType();
    }

    public void setGroupTitleEnabled(boolean groupTitleEnabled) {
        this.groupTitleEnabled = groupTitleEnabled;
    }
}
