/*
 * Binds link-type welfare rows on their own layout: group header, icon, title, description and a
 * status label colored by activity status. getIconUrl is also used by CdKeyDelegate to choose its
 * icon. Only the content area is clickable, and the shared listener forwards its tagged item to
 * the adapter's listener.
 */
package welfare.list;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.click.ClickListener;
import app.util3.AppContext;
import app.util3.ImageLoader;

import com.meta.android.mpg.account.internal.data.model.welfare.ActStatus;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import list.adapter.ViewHolder;
import ui.adapter.delegate.ItemViewDelegate;

public class LinkDelegate implements ItemViewDelegate<WelfareInfo> {

    private WelfareAdapter.ItemClickListener listener;
    /**
     * The header row shows only when this flag and the item's showTitle are both true.
     */
    private boolean groupTitleEnabled;

    public LinkDelegate(WelfareAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Prefers the item's icon, then the first award's iconUrl, and returns an empty string rather
     * than null when neither exists.
     */
    public static String getIconUrl(WelfareInfo welfareInfo) {
        String str = "";
        if (!TextUtils.isEmpty(welfareInfo.icon)) {
            str = welfareInfo.icon;
        } else if (!(welfareInfo.awardList == null || welfareInfo.awardList.isEmpty())) {
            String awardIconUrl = welfareInfo.awardList.get(0).iconUrl;
            if (awardIconUrl != null) {
                str = awardIconUrl;
            }
        }
        return str;
    }

    // Returns a string resource id for the status label, or -1 when the activity has not started
    public static int getStatusText(int activityStatus) {
        // HAS_GET and NOT_GET both count as ongoing; every other status except NOT_START maps to
        // the ended label.
        return activityStatus == ActStatus.NOT_START.getStatus() ? -1 :
                ResourceUtil.getStringId((activityStatus == ActStatus.HAS_GET.getStatus() || activityStatus == ActStatus.NOT_GET.getStatus()) ? "mpg_under_way" : "mpg_already_end");
    }

    /**
     * Orange for ongoing statuses, grey otherwise, including not-started items, whose label is
     * empty.
     */
    public static int getStatusColor(int activityStatus) {
        return Color.parseColor((activityStatus == ActStatus.HAS_GET.getStatus() || activityStatus == ActStatus.NOT_GET.getStatus()) ? "#FF7310" : "#AAAAAA");
    }

    @Override
    public int getItemViewLayoutId() {
        return ResourceUtil.getLayoutId("mpg_game_assistant_item_link");
    }

    @Override
    public void convert(ViewHolder viewHolder, WelfareInfo welfareInfo, int position) {
        String iconUrl = getIconUrl(welfareInfo);
        viewHolder.setText(ResourceUtil.getId("tv_group_title"), welfareInfo.groupText + " (" + welfareInfo.totalCountGroup + ")");
        viewHolder.setVisible(ResourceUtil.getId("ll_parent_title"), groupTitleEnabled && welfareInfo.showTitle);
        ImageLoader.loadImage((ImageView) viewHolder.findView(ResourceUtil.getId("iv_img")), iconUrl, 8);
        // Null or empty name and description become empty strings so no stale text remains.
        viewHolder.setText(ResourceUtil.getId("tv_title"), TextUtils.isEmpty(welfareInfo.name) ? "" : welfareInfo.name);
        viewHolder.setText(ResourceUtil.getId("tv_time"), TextUtils.isEmpty(welfareInfo.actDesc) ? "" : welfareInfo.actDesc);
        int statusText = getStatusText(welfareInfo.activityStatus);
        String str = "";
        // The greater-than-zero test turns the -1 for not-started items into empty text instead of
        // a resource lookup.
        viewHolder.setText(ResourceUtil.getId("tv_status"), statusText > 0 ? AppContext.getContext().getString(statusText) : str);
        viewHolder.setTextColor(ResourceUtil.getId("tv_status"), getStatusColor(welfareInfo.activityStatus));
        // The listener ignores views without a WelfareInfo tag, so the tag must be set here.
        viewHolder.findView(ResourceUtil.getId("rl_parent_content")).setTag(welfareInfo);
        viewHolder.setOnClickListener(ResourceUtil.getId("rl_parent_content"), clickListener);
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

    public void setGroupTitleEnabled(boolean groupTitleEnabled) {
        this.groupTitleEnabled = groupTitleEnabled;
    }

    @Override
    public boolean isForViewType(WelfareInfo welfareInfo, int position) {
        return welfareInfo.isLinkType();
    }
}
