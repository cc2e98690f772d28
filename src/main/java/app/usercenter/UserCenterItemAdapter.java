/*
 * Binds each user-center menu item to a single item layout: the title text with its icon drawn
 * above it, and a red-dot view shown only when the item's redDot flag is set.
 */
package app.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

import java.util.ArrayList;

import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;

public class UserCenterItemAdapter extends SingleLayoutAdapter<UserCenterPresenter.MenuItem> {

  public UserCenterItemAdapter(Context context) {
    super(context, ResourceUtil.getLayoutId("mpg_account_user_center_item"),
        new ArrayList<UserCenterPresenter.MenuItem>());

  }

  @Override
  protected void convertItem(ViewHolder holder, UserCenterPresenter.MenuItem item, int position) {
    TextView titleTv = (TextView) holder.findView(ResourceUtil.getId("tv_title"));
    titleTv.setText(item.title);
    // The icon goes in the top slot (the order is left, top, right, bottom), so the title sits
    // under it.
    titleTv.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
    View redDot = holder.findView(ResourceUtil.getId("iv_red_dot"));
    redDot.setVisibility(item.redDot ? View.VISIBLE : View.GONE);
  }
}
