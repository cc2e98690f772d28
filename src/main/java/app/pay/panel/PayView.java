/*
 * Callbacks through which PayPresenter asks the panel to show coupons, progress, confirm or
 * service pages, prices and payment results.
 */
package app.pay.panel;

import app.coupon.Coupon;
import app.ui.mvp.LoadView;

public interface PayView extends LoadView {

    // 余额不足时打开网页
    void openServicePage();

    // 弹出二次确认弹窗
    void showRechargeDialog();

    // 支付失败
    void onPayFailed(int errorCode, String errorMessage);

    // 支付成功
    void onPaySuccess();

    // 支付完成（成功或失败）
    void onPayFinished();

    // 刷新支付价格
    void refreshPrice();

    // 显示选中的优惠券
    void showSelectedCoupon(Coupon coupon);

    // 显示去支付提示
    void showGoToPay();

    // 支付出错
    void showError(int errorCode, String errorMessage);
}
