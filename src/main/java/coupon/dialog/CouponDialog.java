/*
 * Shows a dialog listing coupons for a given price, lets the user pick one usable coupon or choose
 * to use none, and reports the outcome to a listener. showDialog packs price, list, preselected
 * id, the "no coupon" flag and an optional height into the arguments, and keeps the listener in a
 * plain field. onCreate reads the arguments, and onFirstShow hands the id and list to the
 * presenter, which marks the matching coupon and calls showCoupons to fill the adapter. A pick,
 * the "don't use" row and the close button all end in notifySelection, which finds the selected
 * coupon by id and calls the listener, and then dismiss.
 */
package coupon.dialog;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.click.ClickListener;
import app.payment.EventTracker;
import app.ui.mvp.BaseFragmentPresenter;
import app.util3.AppContext;
import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import app.coupon.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends BaseFragmentPresenter<CouponPresenter> implements CouponView{
    /**
     * Computed once, when the class loads, as 310dp converted to pixels. It is the portrait height
     * whenever no positive height was passed.
     */
    public static final int PANEL_HEIGHT = ScreenUtils.dp2px(AppContext.getContext(), 310f);
    private ObjectAnimator refreshAnimator;
    private ImageView refreshIcon;
    private ListView listView;
    private View emptyView;
    private ImageView unselectedIcon;
    private CouponListAdapter adapter;
    private OnCouponResultListener listener;

    public int price;
    public String couponId;
    /**
     * True when the "don't use a coupon" option is chosen. It drives unselectedIcon and is passed
     * to the listener as selectedNull.
     */
    public boolean selected = false;
    public List<Coupon> couponList = new ArrayList<>();
    public int height = PANEL_HEIGHT;
    private boolean isLandscape = false;

    public interface OnCouponResultListener {
        /**
         * selectedNull carries the dialog's selected flag. selectedCoupon is null when no coupon
         * in the list matches the presenter's selected id.
         */
        void onCouponResult(boolean selectedNull, List<Coupon> allCoupons, Coupon selectedCoupon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Checked once here. getDefaultWidth, getDialogHeight, getGravity and the background
        // choice all read this value.
        isLandscape = ScreenUtils.isLandscape(getActivity());
        EventTracker.reportCouponPageShow();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            price = args.getInt("EXTRA_PRICE");
            couponId = args.getString("EXTRA_ID");
            selected = args.getBoolean("EXTRA_NO_USE_COUPON");
            // This is null when showDialog was given no list, because that key is then never put.
            // The presenter's applyCoupons treats a null list as empty.
            couponList = (List<Coupon>) args.getSerializable("EXTRA_DATA_LIST");
            // EXTRA_HEIGHT is only put for a positive height
            height = args.getInt("EXTRA_HEIGHT", PANEL_HEIGHT);
        }
    }

    @Override
    protected void onFirstShow() {
        // The presenter stores the id, marks the coupon with that id as selected, and calls back
        // showCoupons with its own list.
        presenter.updateCoupons(couponId, couponList);
    }

    @Override
    public String getPageName() {
        return "CouponDialogFragment";
    }

    @Override
    protected int getDefaultWidth() {
        // In landscape the width is 49.5% of the screen width, so a 2000px screen gives (int)990.0
        // = 990px. In portrait it fills the parent.
        return isLandscape ? (int)(ScreenUtils.getScreenWidth(getActivity()) * 0.495f) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        // In landscape the height is 90% of the screen height. In portrait it is the height read
        // from the arguments, or PANEL_HEIGHT by default.
        return isLandscape ? (int)(ScreenUtils.getScreenHeight(getActivity()) * 0.9f) : height;
    }

    @Override
    protected int getGravity() {
        return isLandscape ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_dialog_coupon");
    }

    @Override
    protected void initViews() {
        View rootView = getView();

        // A centred landscape panel uses a background with all corners rounded. The bottom sheet
        // uses one with only the top corners rounded.
        rootView.setBackgroundResource(ResourceUtil.getDrawableId(isLandscape ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));
        refreshIcon = (ImageView) ResourceUtil.findViewWithClick(rootView, "img_coupon_refresh", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The presenter shows the spinning refresh icon, fetches coupons again, and
                // replaces the list through showCoupons on success.
                presenter.loadCoupons();
            }
        });

        ResourceUtil.findViewWithClick(rootView, "img_coupon_quit", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Closing still reports the current selection, so the listener hears back even
                // when nothing was picked.
                closeDialog();
            }
        });

        ResourceUtil.findViewWithClick(rootView, "rl_coupon_sel", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventTracker.reportDontUseCouponClick();
                selectNoCoupon();
            }
        });

        unselectedIcon = (ImageView) ResourceUtil.findView(rootView, "img_coupon_unsel");
        emptyView = ResourceUtil.findView(rootView, "ll_coupon_empty");
        listView = (ListView) ResourceUtil.findView(rootView, "lv_coupon");

        adapter = new CouponListAdapter(getActivity(), price);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the presenter's list, which is the same list the
                // presenter passes to showCoupons.
                if (position >= 0 && position < CouponDialog.this.presenter.getCoupons().size()) {
                    onCouponClicked(CouponDialog.this.presenter.getCoupons().get(position), position);
                }
            }
        });
        // The initial icon reflects the "don't use" flag from the arguments.
        unselectedIcon.setImageResource(ResourceUtil.getDrawableId(selected ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    /** 选择不使用代金券操作 */
    private void selectNoCoupon() {
        // The icon and the flag change even when the list is empty. In that case the method
        // returns early, so the dialog stays open and the listener is not called.
        updateSelectedIcon(true);
        if (presenter.getCoupons().isEmpty()) {
            return;
        }
        // With the id cleared, notifySelection finds no coupon and reports selectedNull as true.
        presenter.setSelectedId(null);
        notifySelection();
        dismiss();
    }

    @Override
    protected CouponPresenter createPresenter() {
        return new CouponPresenterImpl(this);
    }

    /**
     * 加载体验券回调
     */
    @Override
    public void showLoading() {
        // Any running animation is cancelled first, so repeated calls do not stack animators on
        // the same icon.
        if (refreshAnimator != null ) {
            refreshAnimator.cancel();
        }
        // The icon is only animated while visible. It rotates about its centre from 0 to 360
        // degrees every 400 ms and repeats until hideStatus cancels it.
        if (refreshIcon != null && refreshIcon.getVisibility() == View.VISIBLE) {
            refreshIcon.setPivotX(refreshIcon.getWidth() / 2);
            refreshIcon.setPivotY(refreshIcon.getHeight() / 2);

            refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f ,360f);
            refreshAnimator.setDuration(400).setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimator.start();
        }
    }

    @Override
    public void hideStatus() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
    }

    private void onCouponClicked(Coupon coupon, int position) {
        boolean canUse = coupon.isAvailable(price);
        // Coupons not usable at this price ignore the click entirely, with no change to the icon
        // or the selection. The adapter paints these with the "unusable" background.
        if (!canUse) return;

        boolean wasSelected = coupon.selected;

        // 用户点选券时，取消“不使用”的选中状态，防止两种选择同时存在
        updateSelectedIcon(false);

        // 反选当前代金券
        coupon.selected = !wasSelected;

        // Tapping the selected coupon again deselects it and clears the id, and the dialog stays
        // open. Tapping another coupon clears every other coupon's flag by id, stores this id,
        // then notifies and dismisses.
        if (wasSelected) {
            presenter.setSelectedId(null);
        } else {
            // 取消其它代金券的选中状态
            for (Coupon o : adapter.getData()) {
                if (!o.id.equals(coupon.id)) {
                    o.selected = false;
                }
            }
            presenter.setSelectedId(coupon.id);
        }
        // Redraws the rows so their selection icons match the new flags.
        adapter.notifyDataSetChanged();

        if (!wasSelected) {
            notifySelection();
            dismiss();
        }
    }

    private void updateSelectedIcon(boolean selected) {
        // Writes the shared field as well as the icon, because notifySelection reads this field as
        // selectedNull.
        this.selected = selected;
        unselectedIcon.setImageResource(ResourceUtil.getDrawableId(selected ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    private void notifySelection() {
        if(listener != null) {
            String selectedId = presenter.getSelectedId();
            List<Coupon> allCoupons = presenter.getCoupons();
            Coupon selectedCoupon = null;
            // The loop keeps going after a match, so if two coupons share an id the last one wins.
            // An empty id leaves selectedCoupon null.
            if (!TextUtils.isEmpty(selectedId) && allCoupons != null && allCoupons.size() > 0) {
                for (Coupon item : allCoupons) {
                    if (selectedId.equals(item.id)) selectedCoupon = item;
                }
            }
            listener.onCouponResult(this.selected, presenter.getCoupons(), selectedCoupon);
        }
    }

    private void closeDialog() {
        notifySelection();
        dismiss();
    }

    /**
     * 优惠列表数据加载回调
     */
    @Override
    public void showCoupons(List<Coupon> list) {
        // A null or empty list swaps the list view for the empty view.
        adapter.setData(list);
        // 无优惠券
        showEmpty(list == null || list.isEmpty());
    }

    private void showEmpty(Boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示代金列表
     * @param price 价格
     * @param coupons  代金券列表
     * @param couponId 已选中的id
     * @param selected 是否未选中代金券
     */
    public static void showDialog(FragmentManager fm, int price, ArrayList<Coupon> coupons, String couponId, boolean selected, int height, OnCouponResultListener listener) {
        CouponDialog dialog = new CouponDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_PRICE", price);
        // With null coupons the key is left out, and readArguments then gets null.
        if (coupons != null) bundle.putSerializable("EXTRA_DATA_LIST", coupons);
        bundle.putString("EXTRA_ID", couponId);
        bundle.putBoolean("EXTRA_NO_USE_COUPON", selected);
        // A height of 0 or less (the panel before its layout) leaves PANEL_HEIGHT in use.
        if (height > 0 ) bundle.putInt("EXTRA_HEIGHT", height);
        dialog.setArguments(bundle);
        // The listener is set on the instance rather than in the bundle, since the bundle holds
        // only the plain values.
        dialog.listener = listener;

        // The tag is the same string that getPageName returns.
        dialog.show(fm, "CouponDialogFragment");
    }
}
