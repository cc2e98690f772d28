/*
 * Binds each saved account to a reusable list row that shows its avatar, nickname, a tag for
 * commonly used accounts, a divider and a delete button. The deleteMode flag decides whether every
 * row shows its delete button, and setDeleteMode rebinds all rows so a change appears at once. A
 * tap on a delete button hands the bound entry and its position to the registered listener.
 */
package app.account.history;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util3.ImageLoader;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import list.adapter.SingleLayoutAdapter;
import list.adapter.ViewHolder;

import java.util.ArrayList;

public class AccountHistoryAdapter extends SingleLayoutAdapter<AccountHistoryEntity> {
    /**
     * Shared by every row; it is read only while a row is bound, so a change shows up only after
     * notifyDataSetChanged.
     */
    private boolean deleteMode = false;
    private OnItemActionListener itemActionListener;

    public AccountHistoryAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId("mpg_view_history_account_item"), new ArrayList<AccountHistoryEntity>());
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    @Override
    protected void convertItem(ViewHolder holder, final AccountHistoryEntity item, final int position) {
        ImageView avatarView = holder.findView(ResourceUtil.getViewId("iv_avatar"));
        ImageLoader.loadImage(avatarView, item.extraInfo);
        TextView nickNameView = holder.findView(ResourceUtil.getViewId("tv_nick_name"));
        nickNameView.setText(item.nickName);
        ImageView deleteView = holder.findView(ResourceUtil.getViewId("iv_delete"));
        deleteView.setImageResource(ResourceUtil.getDrawableId("mpg_icon_delete_account"));
        deleteView.setTag(item);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, delete taps are ignored.
                if (itemActionListener != null) {
                    itemActionListener.onItemDelete(v, item, position);
                }
            }
        });

        View divider = holder.findView(ResourceUtil.getViewId("view_line"));
        // The divider is hidden on the last row only; with 3 entries, positions 0 and 1 show it
        // and position 2 hides it.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // The tag goes on the right side of the nickname; passing null removes a tag left over
        // from a recycled row.
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.commonUsed ? ResourceUtil.getDrawable("mpg_icon_common_used_tag") : null, null);
        if (deleteMode) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    public void setDeleteMode(boolean deleteModel) {
        this.deleteMode = deleteModel;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public interface OnItemActionListener {
        void onItemDelete(View view, AccountHistoryEntity accountHistoryEntity, int position);
    }
}
