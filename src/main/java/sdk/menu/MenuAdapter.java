/*
 * Binds menu entries into a list row layout and sizes every view in proportion to the screen. The
 * constructor records orientation and screen size once. scaleDp turns design units into pixels
 * against a 375-unit reference, using the screen height in landscape and the width otherwise.
 * convertItem applies those sizes, together with padding that depends on the row's position. The
 * user-center entry shows the account avatar, with a VIP ring and badge when VIP can be purchased.
 * Every other entry shows a title and either a packaged drawable or an image loaded from its icon
 * strings.
 */
package sdk.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;
import app.vip.VipChecker;

import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.MenuItem;

import java.util.ArrayList;
import java.util.Objects;

public class MenuAdapter extends SingleLayoutAdapter<MenuItem> {

    /**
     * These values are assigned only in the constructor, so an adapter built before a rotation
     * keeps the earlier orientation and sizes.
     */
    private boolean landscape;
    private int screenWidth, screenHeight;

    public MenuAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId("mpg_menu_item"), new ArrayList<>());
        landscape = ScreenUtils.isLandscape(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    /**
     * 具体Item的下边距，列表最后一个item和第一个不同
     */
    private int getBottomPadding(int position) {
        // data is the superclass's item list, and a null list counts as empty. The first row gets
        // 10 units, the last row 25 and the rest 8. With a single item, position 0 matches the
        // first check, so it gets 10 rather than 25.
        int size = data == null ? 0 : data.size();
        int padding = 8;
        if (position == 0) {
            padding = 10;
        } else if (position == size - 1) {
            padding = 25;
        }
        return scaleDp(padding);
    }

    private void setSizeDp(View view, int width, int height) {
        // The cast assumes RelativeLayout.LayoutParams, which holds when the view's parent is a
        // RelativeLayout. Any other params type throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = scaleDp(width);
        params.height = scaleDp(height);
        view.setLayoutParams(params);
    }

    /**
     * 将dp转为px
     */
    private int scaleDp(int dp) {
        // Multiplying before dividing keeps small values from truncating to zero. For example, 16
        // units on a 750 px wide portrait screen gives 16*750/375 = 32 px. Results round toward
        // zero.
        return dp * (landscape ? screenHeight : screenWidth) / 375;
    }

    @Override
    protected void convertItem(ViewHolder viewHolder, MenuItem data, int position) {
        // The first row gets 9 units of top padding and the others 8, which pairs with the larger
        // bottom padding on the end rows.
        int paddingTop = scaleDp(position == 0 ? 9 : 8);
        viewHolder.getItemView().setPadding(0, paddingTop, 0, getBottomPadding(position));
        ImageView ivMenu = (ImageView) viewHolder.findView(ResourceUtil.getId("iv_menu"));
        TextView tvTitle = (TextView) viewHolder.findView(ResourceUtil.getId("tv_title"));
        RelativeLayout rlMenuIcon = (RelativeLayout) viewHolder.findView(ResourceUtil.getId("rl_parent_menu_icon"));
        ImageView ivSvip = (ImageView) viewHolder.findView(ResourceUtil.getId("iv_svip"));
        View viewBg = viewHolder.findView(ResourceUtil.getId("view_avatar_circle"));
        RelativeLayout rlParentIv = (RelativeLayout) viewHolder.findView(ResourceUtil.getId("rl_parent_iv"));
        // Rows are reused, so each branch sets the visibility and size of every view it shows or
        // hides. This clears state left behind by a previous binding of the other kind.
        if (Objects.equals(data.type, MenuType.USER_CENTER.getType())) {
            tvTitle.setVisibility(View.GONE);
            // With a purchasable VIP, the outer container grows to 44×46 to hold the ring and
            // badge, and the avatar shrinks to 40 inside its 42 frame.
            if (VipChecker.isVipPurchasable()) {
                setSizeDp(rlMenuIcon, 44, 46);
                setSizeDp(ivMenu, 40, 40);
                viewBg.setVisibility(View.VISIBLE);
                ivSvip.setVisibility(View.VISIBLE);
                setSizeDp(rlParentIv, 42, 42);
                // Both the ring drawable and the badge image follow the current account's VIP
                // state at bind time.
                viewBg.setBackgroundResource(ResourceUtil.getDrawableId(AccountManager.getInstance().isVip() ? "mpg_shape_f5d086_round" : ""));
                ivSvip.setImageResource(ResourceUtil.getDrawableId(AccountManager.getInstance().isVip() ? "mpg_icon_vip" : "mpg_icon_vip_gray"));
            } else {
                setSizeDp(ivMenu, 42, 42);
                setSizeDp(rlParentIv, 42, 42);
                viewBg.setVisibility(View.GONE);
                setSizeDp(rlMenuIcon, 42, 42);
                ivSvip.setVisibility(View.GONE);
            }
            // The avatar is loaded in both VIP branches, after the sizes are set.
            ImageLoader.loadAvatar(ivMenu, AccountManager.getInstance().getAccount().avatar);
        } else {
            viewBg.setVisibility(View.GONE);
            ivSvip.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(data.title);
            // A selected entry gets a synthetic bold title rather than a different typeface.
            tvTitle.getPaint().setFakeBoldText(data.selected);

            setSizeDp(rlMenuIcon, 30, 30);
            setSizeDp(rlParentIv, 30, 30);
            setSizeDp(ivMenu, 30, 30);
            int sortIndex = data.sortIndex;
            // A positive sortIndex selects a packaged drawable. badgeCount is used as the resource
            // id when the entry is selected, and sortIndex otherwise. Zero or a negative value
            // falls back to loading the icon strings through ImageLoader.
            if (sortIndex > 0) {
                ivMenu.setImageResource(data.selected ? data.badgeCount : sortIndex);
            } else {
                String icon = data.selected ? data.iconSelected : data.icon;
                ImageLoader.load(ivMenu, icon, 0, null, null, null);
            }
        }
    }
}
