/*
 * View callbacks for the coupon dialog: loading state plus showing the list.
 */
package coupon.dialog;

import app.ui.mvp.LoadView;
import app.coupon.Coupon;

import java.util.List;

interface CouponView extends LoadView {
    void showCoupons(List<Coupon> list);
}
