/*
 * Operations the dialog calls on its presenter: keeping the coupon list and the selected id, and
 * reloading coupons.
 */
package coupon.dialog;

import app.ui.mvp.MvpView;
import app.coupon.Coupon;

import java.util.List;

interface CouponPresenter extends MvpView {
    void setSelectedId(String id);

    List<Coupon> getCoupons();

    void updateCoupons(String id, List<Coupon> list);

    void loadCoupons();

    String getSelectedId();
}
