/*
 * Binds code-key welfare rows in an item layout shared with coupon rows. convert fills the group
 * header, icon, title and the first award's texts, then styles the action button with
 * applyReceiveButton or applyActionButton depending on altStyle. CouponDelegate also calls the
 * static helpers setImageWidth, applyReceiveButton and applyActionButton, so changes to them
 * affect both row kinds. convert reads the adapter-set flags on every bind and tags the views
 * whose clicks clickListener forwards.
 */
package welfare.list;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import app.click.ClickListener;
import app.util3.AppContext;
import app.util3.ClickableText;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;

import com.meta.android.mpg.account.internal.data.model.welfare.ActStatus;
import com.meta.android.mpg.account.internal.data.model.welfare.AwardInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import list.adapter.ViewHolder;
import ui.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

public class CdKeyDelegate implements ItemViewDelegate<WelfareInfo> {

    /**
     * Read in convert together with each item's showTitle; the group header row is shown only when
     * both are true.
     */
    private boolean groupTitleEnabled;
    // When set, the action button always shows the receive style instead of the status-based one
    private boolean altStyle = false;
    /**
     * Target of clickListener; when null, clicks are ignored.
     */
    private WelfareAdapter.ItemClickListener listener;

    public CdKeyDelegate(WelfareAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlimited awards get a fixed string resource. Otherwise the text holds the remaining count
     * and the claimed count, computed as totalLimit minus leftLimit: leftLimit 3 of totalLimit 10
     * shows 3 remaining and 7 claimed. The color is set on the builder right after the remaining
     * count is appended.
     */
    public static CharSequence buildLimitText(AwardInfo awardInfo) {
        CharSequence charSequence;
        if (awardInfo.unLimited) {
            charSequence = ResourceUtil.getString("mpg_ck_key_not_limit");
        } else {
            ClickableText.Builder builder = new ClickableText.Builder();
            builder.append("剩余 ");
            builder.append(String.valueOf(awardInfo.leftLimit));
            builder.setForegroundColor(Color.parseColor("#FF7310"));
            builder.append(" 份 已领取 " + (awardInfo.totalLimit - awardInfo.leftLimit) + " 份");
            charSequence = builder.build();
        }
        return charSequence;
    }

    /**
     * DateFormat.format accepts a Number as epoch milliseconds; the pattern keeps month, day and
     * hour and uses the default locale and time zone.
     */
    private static String formatStartTime(long time) {
        return new SimpleDateFormat("MM月dd日 HH点").format(time);
    }

    /**
     * The cast requires the view's parent to be a RelativeLayout. Sizes are pixels or LayoutParams
     * constants such as -2 (WRAP_CONTENT).
     */
    private static void applyButtonLayout(TextView textView, int width, int height, int rightMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.rightMargin = rightMargin;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Ignores the item's status: the label never changes, and only the background differs, filled
     * orange for VIP accounts and grey otherwise, on the same 55 by 27 dp pill used by
     * applyActionButton.
     */
    public static void applyReceiveButton(ViewHolder viewHolder) {
        TextView textView = (TextView) viewHolder.findView(ResourceUtil.getId("tv_action"));
        applyButtonLayout(textView, ScreenUtils.dp2px(AppContext.getContext(), 55.0f), ScreenUtils.dp2px(AppContext.getContext(), 27.0f), ScreenUtils.dp2px(AppContext.getContext(), 8.0f));
        boolean isVip = AccountManager.getInstance().isVip();
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setTextSize(12.0f);
        textView.getPaint().setFakeBoldText(false);
        textView.setText("\u9886\u53d6");
        textView.setBackgroundResource(ResourceUtil.getDrawableId(isVip ? "mpg_shape_ff7210_round" : "mpg_shape_cccccc_round"));
    }

    /**
     * Reassigning layout params only when the width differs avoids requesting a layout pass on
     * each bind of a row that is already the right width.
     */
    public static void setImageWidth(ViewHolder viewHolder, int width) {
        RelativeLayout relativeLayout = (RelativeLayout) viewHolder.findView(ResourceUtil.getId("rl_parent_img"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        if (layoutParams.width != width) {
            layoutParams.width = width;
            relativeLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Chooses the button look from activityStatus and the item's state, checked in a fixed order
     * where the first match wins. leftLimit stays 0 when the award list is null or empty, so such
     * NOT_GET items take the sold-out branch below.
     */
    public static void applyActionButton(ViewHolder viewHolder, WelfareInfo welfareInfo) {
        int leftLimit = 0;
        if (!(welfareInfo.awardList == null || welfareInfo.awardList.isEmpty())) {
            leftLimit = welfareInfo.awardList.get(0).leftLimit;
        }
        TextView textView = (TextView) viewHolder.findView(ResourceUtil.getId("tv_action"));
        int backgroundRes;
        // Not-started items show the start time plus a fixed line as plain text: wrap-content
        // size, no background, 10sp bold.
        if (welfareInfo.activityStatus == ActStatus.NOT_START.getStatus()) {
            textView.setText(formatStartTime(welfareInfo.startTime) + "\n\u5f00\u542f\u798f\u5229");
            textView.setTextColor(Color.parseColor("#FF7210"));
            applyButtonLayout(textView, -2, -2, ScreenUtils.dp2px(AppContext.getContext(), 10.0f));
            textView.setBackgroundResource(0);
            textView.setTextSize(10.0f);
            textView.getPaint().setFakeBoldText(true);
            return;
        }
        // Among items that cannot be received, the sold-out, used and expired cases get a grey
        // label; a received but unused item gets the orange outlined pill and returns early.
        if (!welfareInfo.canGetWelfare()) {
            if (welfareInfo.activityStatus == ActStatus.NOT_GET.getStatus() && leftLimit == 0) {
                textView.setText("\u5df2\u9886\u5b8c");
                textView.setTextColor(Color.parseColor("#AAAAAA"));
            } else if (welfareInfo.hasUsed()) {
                textView.setText("\u5df2\u4f7f\u7528");
                textView.setTextColor(Color.parseColor("#AAAAAA"));
            } else if (welfareInfo.hasGotWelfare()) {
                textView.setText("\u53bb\u4f7f\u7528");
                textView.setTextColor(Color.parseColor("#FF7210"));
                applyButtonLayout(textView, ScreenUtils.dp2px(AppContext.getContext(), 55.0f), ScreenUtils.dp2px(AppContext.getContext(), 27.0f), ScreenUtils.dp2px(AppContext.getContext(), 8.0f));
                backgroundRes = ResourceUtil.getDrawableId("mpg_shape_color_ff7210_stroke_round");
                textView.setBackgroundResource(backgroundRes);
                textView.setTextSize(12.0f);
                textView.getPaint().setFakeBoldText(false);
                return;
            } else if (!welfareInfo.hasExpired()) {
                return;
            } else {
                textView.setText("\u5df2\u8fc7\u671f");
                textView.setTextColor(Color.parseColor("#AAAAAA"));
            }
            // Shared tail for the grey cases: same pill size as the other states, grey outline,
            // regular 12sp text.
            applyButtonLayout(textView, ScreenUtils.dp2px(AppContext.getContext(), 55.0f), ScreenUtils.dp2px(AppContext.getContext(), 27.0f), ScreenUtils.dp2px(AppContext.getContext(), 8.0f));
            backgroundRes = ResourceUtil.getDrawableId("mpg_shape_color_dddddd_stroke_round");
            textView.setBackgroundResource(backgroundRes);
            textView.setTextSize(12.0f);
            textView.getPaint().setFakeBoldText(false);
            return;
        }
        textView.setText("\u9886\u53d6");
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        applyButtonLayout(textView, ScreenUtils.dp2px(AppContext.getContext(), 55.0f), ScreenUtils.dp2px(AppContext.getContext(), 27.0f), ScreenUtils.dp2px(AppContext.getContext(), 8.0f));
        backgroundRes = ResourceUtil.getDrawableId("mpg_shape_ff7210_round");
        textView.setBackgroundResource(backgroundRes);
        textView.setTextSize(12.0f);
        textView.getPaint().setFakeBoldText(false);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_assistant_item_coupon");
    }

    @Override
    public void convert(ViewHolder viewHolder, WelfareInfo welfareInfo, int position) {
        viewHolder.setText(ResourceUtil.getId("tv_group_title"), welfareInfo.groupText + " (" + welfareInfo.totalCountGroup + ")");
        viewHolder.setVisible(ResourceUtil.getId("ll_parent_title"), groupTitleEnabled && welfareInfo.showTitle);
        // Coupons widen the image to 65 dp and show the coupon info block on this same layout, so
        // code-key rows must narrow it to 40 dp and hide the block on every bind.
        setImageWidth(viewHolder, ScreenUtils.dp2px(AppContext.getContext(), 40.0f));
        viewHolder.findView(ResourceUtil.getId("ll_parent_coupon_info")).setVisibility(View.GONE);
        String iconUrl = LinkDelegate.getIconUrl(welfareInfo);
        // The icon URL prefers the item's icon, then the first award's icon; the default code-key
        // drawable name is passed for both fallback arguments.
        ImageLoader.loadImageWithDefault((ImageView) viewHolder.findView(ResourceUtil.getId("iv_img")), iconUrl, ScreenUtils.dp2px(AppContext.getContext(), 10.0f), "mpg_ic_default_welfare_cdkey", "mpg_ic_default_welfare_cdkey", null);
        viewHolder.setText(ResourceUtil.getId("tv_title"), welfareInfo.name);
        // Only the first award is used; without one, both texts are cleared so no text from a
        // previously bound item remains.
        AwardInfo awardInfo = welfareInfo.awardList == null || welfareInfo.awardList.isEmpty() ? null : welfareInfo.awardList.get(0);
        String str = "";
        if (awardInfo != null) {
            viewHolder.setText(ResourceUtil.getId("tv_info"), awardInfo.brieflyDescOne != null ? awardInfo.brieflyDescOne : str);
            viewHolder.setText(ResourceUtil.getId("tv_get_status"), buildLimitText(awardInfo).toString());
        } else {
            viewHolder.setText(ResourceUtil.getId("tv_info"), str);
            viewHolder.setText(ResourceUtil.getId("tv_get_status"), str);
        }
        if (altStyle) {
            applyReceiveButton(viewHolder);
        } else {
            applyActionButton(viewHolder, welfareInfo);
        }
        // Both the content area and the action button carry the item as tag, so the shared
        // listener can identify the item from either view.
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
        return welfareInfo.isCdKeyType();
    }

    public void setGroupTitleEnabled(boolean groupTitleEnabled) {
        this.groupTitleEnabled = groupTitleEnabled;
    }
}
