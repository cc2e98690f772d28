/*
 * Holds the coupon list and the selected id for the dialog. updateCoupons and a successful
 * loadCoupons both end in applyCoupons, which refills the list, marks the coupon whose id matches
 * selectedId, and passes the list to the view.
 */
package coupon.dialog;

import android.text.TextUtils;

import app.pay.order.PayChannelUtils;
import app.pay.order.PayOrderRepository;
import app.ui.mvp.BasePresenter;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import app.coupon.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponPresenterImpl  extends BasePresenter<CouponView> implements CouponPresenter {
    private PayOrderRepository loader = new PayOrderRepository();
    private String selectedId;
    private List<Coupon> coupons = new ArrayList<>();

    public CouponPresenterImpl(CouponView view) {
        super(view);
    }

    @Override
    public void setSelectedId(String id) {
        this.selectedId = id;
    }

    @Override
    public List<Coupon> getCoupons() {
        return coupons;
    }

    @Override
    public void updateCoupons(String id, List<Coupon> list) {
        setSelectedId(id);
        applyCoupons(list);
    }

    private void applyCoupons(List<Coupon> list) {
        // The same list object is cleared and refilled, so a reference the dialog got from
        // getCoupons sees the new contents.
        coupons.clear();
        if (list != null) coupons.addAll(list);

        for (Coupon coupon : coupons) {
            // Every coupon's flag is overwritten. A null or empty id leaves none selected.
            coupon.selected = (!TextUtils.isEmpty(selectedId) && selectedId.equals(coupon.id));
        }
        if (view != null) {
            view.showCoupons(coupons);
        }
    }


    /**
     * 加载体验券
     */
    @Override
    public void loadCoupons() {
        // The spinner starts before the request, and hideStatus stops it on both success and
        // failure.
        showLoading();
        loader.getCoupons(new ResultCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> result) {
                hideStatus();
                // Only the coupons the filter keeps are shown. selectedId is kept, so a previously
                // chosen coupon stays marked if it is still in the result.
                applyCoupons(PayChannelUtils.filterValidCoupons(result));
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the current list is left unchanged.
                hideStatus();
            }
        });
    }
    @Override
    public String getSelectedId() {
        return selectedId;
    }

}
