/*
 * Fills each message row with a title, a relative time, a red dot for unread messages, an optional
 * thumbnail and a divider. For unread rows it measures the title and the time with a 12 dp
 * TextPaint to decide whether the title fits beside the time. If it fits, the dot follows the
 * title; otherwise the title takes the full width and the dot moves to the right edge. Title
 * layout rules are set again on each bind because rows are reused.
 */
package b.b.a.a.d.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;
import app.util3.TimeUtil;

import java.util.ArrayList;

public class MessageListAdapter extends SingleLayoutAdapter<PlayerMessage> {

    private int itemWidth;
    private TextPaint textPaint;

    public MessageListAdapter(Context context, int width) {
        super(context, ResourceUtil.getLayoutId("mpg_item_message_list"), new ArrayList<PlayerMessage>());
        // Width available to title and time is the list width minus 46 dp, e.g. 1000 px at density
        // 3 gives 1000 − 138 = 862 px.
        itemWidth = width - ScreenUtils.dpToPx(context, 46);
        textPaint = new TextPaint();
        textPaint.setTextSize(ScreenUtils.dpToPx(context, 12));
    }

    /**
     * The opposite rule is removed first so a reused row does not keep both positions.
     */
    private void updateRedDot(ImageView ivRed, boolean nextLine) {
        RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) ivRed.getLayoutParams();
        if (nextLine) {
            imgParam.removeRule(RelativeLayout.RIGHT_OF);
            imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            imgParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgParam.addRule(RelativeLayout.RIGHT_OF, ResourceUtil.getViewId("tv_message"));
        }
        ivRed.setLayoutParams(imgParam);
    }

    private void setTextLayout(TextView textView, int width, int height, boolean imgEnable) {
        RelativeLayout.LayoutParams txtParam = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        txtParam.width = width;
        txtParam.height = height;
        // With the dot shown, the title sits left of it; otherwise the LEFT_OF rule is dropped and
        // the title aligns to the parent's left edge.
        int verb = RelativeLayout.LEFT_OF;
        int anchor;
        if (imgEnable) {
            anchor = ResourceUtil.getViewId("iv_red_dot");
        } else {
            txtParam.removeRule(RelativeLayout.LEFT_OF);
            verb = RelativeLayout.ALIGN_PARENT_LEFT;
            anchor = RelativeLayout.TRUE;
        }
        txtParam.addRule(verb, anchor);
        textView.setLayoutParams(txtParam);
    }

    @Override
    protected void convertItem(ViewHolder holder, PlayerMessage item, int position) {
        TextView tvTitle = (TextView) holder.findView(ResourceUtil.getViewId("tv_message"));
        tvTitle.setText(item.title);
        tvTitle.setTextColor(item.isRead() ? Color.parseColor("#999999") : Color.parseColor("#333333"));
        TextView tvTime = (TextView) holder.findView(ResourceUtil.getViewId("tv_time"));
        String time = TimeUtil.timeAgo(item.deliveryTime);
        tvTime.setText(time);
        // Space left for the title after the time text, e.g. 862 − 100 = 762 px; a title measuring
        // 700 px fits, one measuring 900 px does not.
        int titleWidth = (int) (itemWidth - textPaint.measureText(time));
        int titleTextWidth = (int) textPaint.measureText(item.title);

        ImageView ivRed = (ImageView) holder.findView(ResourceUtil.getViewId("iv_red_dot"));
        // Read rows are gray, hide the dot and give the title the full width.
        if (item.isRead()) {
            setTextLayout(tvTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            ivRed.setVisibility(View.GONE);
        } else {
            ivRed.setVisibility(View.VISIBLE);
            // If it fits, the title wraps its text and the dot sits right after it; if it is too
            // long, the title fills the row left of the dot, which is pinned to the right edge.
            if (titleWidth >= titleTextWidth) {
                setTextLayout(tvTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                updateRedDot(ivRed, false);
            } else {
                setTextLayout(tvTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                updateRedDot(ivRed, true);
            }
        }

        FixedRatioImageView imgThumbnail = (FixedRatioImageView) holder.findView(ResourceUtil.getViewId("iv_message_image"));
        if (TextUtils.isEmpty(item.thumbnail)) {
            imgThumbnail.setVisibility(View.GONE);
        } else {
            imgThumbnail.setVisibility(View.VISIBLE);
            // Thumbnails keep a 64:31 ratio and get 8 dp rounded corners.
            imgThumbnail.setRatio(64, 31);
            ImageLoader.loadRounded(imgThumbnail, item.thumbnail, ScreenUtils.dpToPx(context, 8));
        }
        View line = holder.findView(ResourceUtil.getViewId("view_line"));
        // The divider is hidden only on the last row.
        line.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
    }

}
