/*
 * Adapter for welfare items that registers one delegate each for link, coupon and code-key rows,
 * all sharing one click listener. Its setters push display flags down to the delegates, which read
 * them the next time a row is bound.
 */
package welfare.list;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;

import list.adapter.ListAdapter2;

import java.util.ArrayList;

public class WelfareAdapter extends ListAdapter2<WelfareInfo> {

    private LinkDelegate linkDelegate;
    private CouponDelegate couponDelegate;
    private CdKeyDelegate cdKeyDelegate;

    public WelfareAdapter(Context context, ItemClickListener itemClickListener) {
        super(context, new ArrayList<>());
        this.linkDelegate = new LinkDelegate(itemClickListener);
        this.couponDelegate = new CouponDelegate(itemClickListener);
        this.cdKeyDelegate = new CdKeyDelegate(itemClickListener);
        addItemDelegate(this.linkDelegate);
        addItemDelegate(this.couponDelegate);
        addItemDelegate(this.cdKeyDelegate);
    }

    /**
     * Link rows have no alternative button, so only the coupon and code-key delegates get this
     * flag.
     */
    public void setAltStyle(boolean altStyle) {
        this.couponDelegate.setAltStyle(altStyle);
        this.cdKeyDelegate.setAltStyle(altStyle);
    }

    public void setGroupTitleEnabled(boolean groupTitleEnabled) {
        this.linkDelegate.setGroupTitleEnabled(groupTitleEnabled);
        this.couponDelegate.setGroupTitleEnabled(groupTitleEnabled);
        this.cdKeyDelegate.setGroupTitleEnabled(groupTitleEnabled);
    }

    /**
     * Called with the clicked view and its item, from a row's content area or, for coupon and
     * code-key rows, its action button.
     */
    public interface ItemClickListener {
        void onItemClick(View view, WelfareInfo welfareInfo);
    }
}
