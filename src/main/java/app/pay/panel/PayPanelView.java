/*
 * Presents the payment panel as a popup. showPanel builds it, binds product and order to a
 * PayPresenter, shows the name, registers for bus events and starts the coupon load. onViewCreated
 * binds views, records the laid-out panel height for child dialogs, and renders channels from
 * PayChannelCache with the first one selected. Coupon results and channel clicks change the
 * presenter's coupon or selectedChannel, and refreshAll then redraws prices and the pay button.
 * The pay area passes the selected option's minAmount to presenter.checkBalance; the presenter
 * answers through the PayView callbacks, and success, failure and cancel each go to the caller's
 * PayApi, if set, through onError before the panel closes.
 */
package app.pay.panel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.coupon.Coupon;
import app.data.model.LeCoinInfo;
import app.data.model.PayProductInfo;
import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import b.b.a.a.d.lecoin.LeCoinPayConfirmDialog;
import app.menu.MenuLinks;
import app.pay.order.InternalPayInfo;
import app.pay.order.PayChannelCache;
import app.pay.order.PayChannelUtils;
import app.pay.order.PayDialogHelper;
import pay.order.callback.PayApi;
import pay.order.model.PayOption;
import app.payment.EventTracker;
import app.click.ClickListener;
import app.ui.mvp.BaseActivityPresenter;
import app.util3.AppContext;
import app.util3.MainThreadHandler;
import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.EntryItem;
import com.meta.android.mpg.web.MpgWebActivity;
import coupon.dialog.CouponDialog;
import sdk.core.SdkCore;

import java.util.List;

public class PayPanelView extends BaseActivityPresenter<PayPresenter> implements PayView, EventListener {

    private ImageView closeButton;
    private TextView productNameView;
    private TextView realPriceView;
    private TextView originPriceView;
    private LinearLayout channelContainer;
    private TextView payButton;
    private RelativeLayout payContainer;
    private TextView couponView;
    private RelativeLayout couponTitleLayout;
    private RelativeLayout couponContentLayout;

    private String productName;// 商品名称
    private int amount;// 支付价格
    private PayOption selectedChannel; // 当前选中的支付方式
    /**
     * Caller's result callback, set by showPanel after construction; when null, results are not
     * reported.
     */
    private PayApi resultListener;
    /**
     * Measured panel height, 0 until the post in onViewCreated runs; it is passed to the cancel,
     * coupon and coin confirm dialogs.
     */
    private int panelHeight = 0;

    private boolean couponChanged;// 切换过优惠券
    private boolean landscape;// 是否横屏

    /**
     * A null internalPayInfo leaves productName null and amount 0, and both values then feed the
     * price texts and coupon filtering.
     */
    public PayPanelView(Activity activity, InternalPayInfo internalPayInfo, PayProductInfo productInfo) {
        super(activity);
        presenter.bindProduct(productInfo, internalPayInfo);
        if (internalPayInfo != null) {
            productName = internalPayInfo.getProductName();
            amount = internalPayInfo.getFinalPrice();
        }
    }

    private void bindViews() {
        closeButton = (ImageView) ResourceUtil.findViewByName(contentView, "iv_dialog_close");
        productNameView = (TextView) ResourceUtil.findViewByName(contentView, "tv_product_name");
        realPriceView = (TextView) ResourceUtil.findViewByName(contentView, "tv_pay_real_price");
        originPriceView = (TextView) ResourceUtil.findViewByName(contentView, "tv_pay_origin_price");
        channelContainer = (LinearLayout) ResourceUtil.findViewByName(contentView, "ll_pay_channel");
        payButton = (TextView) ResourceUtil.findViewByName(contentView, "tv_pay_btn");
        payContainer = (RelativeLayout) ResourceUtil.findViewByName(contentView, "rl_parent_pay");
        // The anti-alias flag is set alongside strike-through because Paint.setFlags replaces all
        // existing flags.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        couponView = (TextView) ResourceUtil.findViewByName(contentView, "tv_coupon");
        couponTitleLayout = (RelativeLayout) ResourceUtil.findViewByName(contentView, "rl_parent_coupon_title");
        couponContentLayout = (RelativeLayout) ResourceUtil.findViewByName(contentView, "rl_parent_coupon_content");
    }

    /**
     * Both texts are derived from the same channel, product, amount and coupon, so a change to any
     * of them needs refreshAll.
     */
    private void refreshPrices() {
        String realPrice = PayChannelUtils.getChannelDescription(selectedChannel,
                presenter.getProductInfo(), amount, presenter.selectedCoupon);
        realPriceView.setText(realPrice);
        String originPrice = PayChannelUtils.getAmountText(selectedChannel,
                presenter.getProductInfo(), amount, presenter.selectedCoupon);
        originPriceView.setText(originPrice);
    }

    private void loadChannels() {
        // An empty list leaves selectedChannel null and nothing rendered, so the pay area click
        // then does nothing.
        List<PayOption> items = PayChannelUtils.buildPayChannels(PayChannelCache.getInstance().payWays);
        if (!items.isEmpty()) {
            selectedChannel = items.get(0);// 默认选中第一个
            renderChannels(items);
        }
    }

    private void setListeners() {
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventTracker.reportPayPanelClick("关闭按钮");
                if (getActivity() != null) {
                    // Passing panelHeight makes the cancel sheet match the panel once it has been
                    // measured; before that, the dialog's default is used.
                    PayCancelDialog.showCancelDialog(activity.getFragmentManager(), panelHeight, new PayCancelDialog.CancelConfirmListener() {
                        @Override
                        public void onConfirm() {
                            EventTracker.reportPayPanelClick("确认取消支付");
                            // cancelPay reports the cancel, releases any pending task and closes
                            // the panel.
                            cancelPay();
                        }
                    });

                }
            }
        });
        couponView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventTracker.reportPayPanelClick("优惠券按钮");
                openCouponDialog();
            }
        });
        payContainer.setOnClickListener(
                new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The option's minAmount is the channel code for tracking and
                        // checkBalance, e.g. 32 leads to the coin balance check.
                        if (selectedChannel != null) {
                            EventTracker.reportPayPanelClick(selectedChannel.label + "支付按钮");
                            EventTracker.reportPayOut(selectedChannel.minAmount, amount, PayChannelCache.getInstance().leCoinInfo, presenter.getProductInfo(), presenter.selectedCoupon);
                            presenter.checkBalance(selectedChannel.minAmount);
                        }
                    }
                });
        ResourceUtil.findViewByName(contentView, "btn_pay_service").setOnClickListener(
                new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        EventTracker.reportPayPanelClick("客服");
                        MpgWebActivity.startCustomerService(getActivity());
                    }
                });
    }

    private void renderChannels(List<PayOption> items) {
        // Clearing first lets this run again without duplicating rows.
        channelContainer.removeAllViews();
        // Sizing is based on 396dp in landscape and on the screen width in portrait.
        LinearLayout.LayoutParams params = PayChannelUtils.createItemLayoutParams(
                items.size(),
                landscape ? ScreenUtils.dpToPx(AppContext.getContext(), 396.0F) : ScreenUtils.getScreenWidth(getActivity())
        );
        // One layout params object, sized for items.size() entries, is shared by all children.
        for (PayOption item : items) {
            View child = PayChannelUtils.createChannelView(getActivity(), item);
            // ChannelClickListener expects each child's tag to hold its PayOption.
            child.setOnClickListener(new ChannelClickListener());
            channelContainer.addView(child, params);
        }
    }

    private void refreshPayButton() {
        payContainer.setBackgroundResource(PayChannelUtils.getChannelButtonBackground(selectedChannel));
        payButton.setText(PayChannelUtils.getChannelSubtitle(selectedChannel,presenter.getProductInfo(),amount,presenter.selectedCoupon));
        // The option's maxAmount is used as the left drawable resource; with no selection it is 0,
        // which means no icon.
        int d = selectedChannel != null ? selectedChannel.maxAmount : 0;
        payButton.setCompoundDrawablesWithIntrinsicBounds(d, 0, 0, 0);
    }

    // 弹出优惠券
    private void openCouponDialog() {
        // Does nothing if the activity is gone.
        if (getActivity() != null) {
            String couponId = presenter.selectedCoupon == null ? null : presenter.selectedCoupon.id;
            CouponDialog.showDialog(getActivity().getFragmentManager(),
                    amount,
                    presenter.coupons,
                    couponId,
                    couponChanged,
                    panelHeight,
                    new CouponDialog.OnCouponResultListener() {
                        @Override
                        public void onCouponResult(boolean selected, List<Coupon> coupons, Coupon coupon) {
                            // The dialog's result replaces the presenter's coupon list and
                            // selection before the views are redrawn.
                            couponChanged = selected;
                            presenter.setCoupons(coupons, coupon);
                            refreshAll();
                            showSelectedCoupon(coupon);
                        }
                    }
            );
        }
    }

    // 未选中优惠券时，按购买价格可用的优惠券数量决定提示
    private String buildCouponText() {
        // Example: three coupons usable at this amount give the formatted text with "3", and none
        // gives the empty-coupon text.
        List<Coupon> useCoupons = PayChannelUtils.filterCouponsByAmount(amount, presenter.coupons);
        return useCoupons.isEmpty() ?
                ResourceUtil.getString("mpg_pay_coupon_null") :
                ResourceUtil.getFormattedString("mpg_pay_coupon_use_number", String.valueOf(useCoupons.size()));
    }

    private void cancelPay() {
        if (resultListener != null) {
            // Code 10 with "pay cancel" is reported before the pending task is released and the
            // panel dismissed.
            resultListener.onError(10, "pay cancel");
        }
        presenter.cancelPending();
        dismiss();
    }

    private void showProductName() {
        productNameView.setText(productName);
    }

    private void showQueryingHint() {
        // The hint appears only while the option with minAmount 2 is selected.
        if (isWeChatChannel()) {
            showProgress("正在查询");
        }
    }

    // 当前是否选中微信支付
    private boolean isWeChatChannel() {
        return selectedChannel != null && selectedChannel.minAmount == 2;
    }

    @Override
    public void onViewCreated() {
        // Read here so the background below and renderChannels use the current orientation.
        landscape = ScreenUtils.isLandscape(getActivity());
        EventTracker.reportPayPanelShow();
        bindViews();
        // 布局完成后记录面板高度，供子弹窗使用
        contentView.post(new Runnable() {
            @Override
            public void run() {
                panelHeight = contentView.getHeight();
            }
        });
        contentView.setBackgroundResource(ResourceUtil.getDrawableId(landscape ? "mpg_shape_white_corner_16"
                : "mpg_shape_white_top_corner_16"));
        // Channels are loaded before listeners are attached, so the pay click already sees the
        // default selection.
        loadChannels();
        setListeners();
    }

    @Override
    public int getGravity() {
        return landscape ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    public int getWidth() {
        // Same sizing as PayCancelDialog: in landscape the width is 49.5% of the screen height.
        return landscape ? (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.495F) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutId("mpg_pay_panel_view");
    }

    @Override
    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    public void showPopup() {
        // The guard keeps a repeated showPopup from registering twice; dismiss unregisters.
        if (!EventBus.getInstance().isRegistered(this)) {
            EventBus.getInstance().register(this);
        }
        super.showPopup();
    }

    @Override
    public void showSelectedCoupon(Coupon coupon) {
        // A chosen coupon shows its own text in orange on pink; null falls back to gray and a
        // count of usable coupons.
        if (coupon != null) {
            couponTitleLayout.setBackgroundResource(ResourceUtil.getDrawableId("mpg_bg_coupon_title_pink"));
            couponContentLayout.setBackgroundResource(ResourceUtil.getDrawableId("mpg_bg_coupon_content_pink"));
            couponView.setText(PayChannelUtils.getCouponText(coupon));
            couponView.setTextColor(Color.parseColor("#FF7210"));
            couponView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableId("mpg_icon_pay_arrow_orange"), 0);// 橘色箭头资源
        } else {
            couponTitleLayout.setBackgroundResource(ResourceUtil.getDrawableId("mpg_bg_coupon_title_gray"));
            couponContentLayout.setBackgroundResource(ResourceUtil.getDrawableId("mpg_bg_coupon_content_gray"));
            couponView.setText(buildCouponText());
            couponView.setTextColor(Color.parseColor("#999999"));
            couponView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableId("mpg_icon_pay_arrow"), 0);// 灰色箭头资源
        }
        refreshAll();
    }

    @Override
    public void dismiss() {
        // Unregistering comes first so bus events stop before the panel is torn down.
        EventBus.getInstance().unregister(this);
        super.dismiss();
    }

    /**
     * The listener is set before showPopup and loadCoupons, so results from either path can reach
     * it.
     */
    public static void showPanel(Activity activity, InternalPayInfo internalPayInfo, PayProductInfo productInfo, PayApi resultListener) {
        PayPanelView panelView = new PayPanelView(activity, internalPayInfo, productInfo);
        panelView.resultListener = resultListener;
        panelView.showProductName();
        panelView.showPopup();
        panelView.loadCoupons();
    }

    public class ChannelClickListener extends ClickListener {

        @Override
        public void onViewClick(View v) {
            Object tag = v.getTag();
            // Untagged views and clicks made before any channel is selected are ignored.
            if (tag instanceof PayOption && selectedChannel != null && channelContainer != null) {
                PayOption newItem = (PayOption) tag;
                // Tapping the already selected option does nothing, so tracking fires only on a
                // real change.
                if (newItem.minAmount == selectedChannel.minAmount) return;
                selectedChannel = newItem;// 更新
                EventTracker.reportPayChannelClick(newItem.minAmount);
                int count = channelContainer.getChildCount();
                // Each child's selected state is recomputed, so only options whose minAmount
                // matches stay highlighted.
                for (int i = 0; i < count; i++) {
                    View child = channelContainer.getChildAt(i);
                    child.setSelected(((PayOption) child.getTag()).minAmount == selectedChannel.minAmount);
                }
                refreshAll();
            }
        }
    }

    /**
     * Redraws from the current selectedChannel, amount and presenter coupon.
     */
    public void refreshAll() {
        refreshPrices();
        refreshPayButton();
    }

    public void loadCoupons() {
        presenter.loadCoupons(amount);
    }

    @Override
    protected PayPresenter createPresenter() {
        return new PayPresenter(this);
    }

    @Override
    protected void onHostPaused() {
        // The progress dialog is closed whenever the host pauses, for example while another app
        // handles the payment.
        dismissProgress();
    }

    @Override
    protected void onHostResumed() {
        // Posted to the main thread, it rechecks that a payment is still in progress with the
        // minAmount 2 option before showing the querying hint.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (presenter.isPaying() && isWeChatChannel()) {
                    showQueryingHint();
                }
            }
        });
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        if (getActivity() != null) {
            PayDialogHelper.handlePayError(getActivity(), errorCode, errorMsg);
        }
    }

    @Override
    public void onEvent(Event event) {
        if (event == null) return;
        // Each event with code 3010 makes the presenter add another coin info listener.
        if (event.getCode() == 3010) {
            presenter.registerPayListener();
        }
    }

    @Override
    public void onPaySuccess() {
        if (resultListener != null) {
            // Success is reported through onError with code 0 and "success".
            resultListener.onError(0, "success");
        }
        closePanel();
    }

    @Override
    public void onPayFailed(int errorCode, String message) {
        if (resultListener != null) {
            resultListener.onError(errorCode, message);
        }
        closePanel();
    }

    @Override
    public void openServicePage() {
        if (getActivity() != null) {
            // Entry 70 from the SDK registry supplies the URL and title, and the URL is passed
            // through MenuLinks.appendSource.
            EntryItem entryItem = SdkCore.getInstance().getEntryRegistry().getEntry(70);
            String url = MenuLinks.appendSource(entryItem.url);
            MpgWebActivity.start(getActivity(), url, entryItem.title);
        }
    }

    @Override
    public void refreshPrice() {
        // Only the pay button subtitle is updated, and only while the option with minAmount 32 is
        // selected.
        if (selectedChannel != null && selectedChannel.minAmount == 32) {
            payButton.setText(PayChannelUtils.getChannelSubtitle(selectedChannel, presenter.getProductInfo(), amount, presenter.selectedCoupon));
        }
    }

    @Override
    public void onPayFinished() {
        // Only the progress is closed; the presenter calls onPaySuccess or onPayFailed just before
        // this, and those close the panel.
        dismissProgress();
    }

    public void closePanel() {
        dismissProgress();
        dismiss();
    }

    @Override
    public void showGoToPay() {
        showProgress("去支付");
    }

    @Override
    public void showRechargeDialog() {
        if (getActivity() != null && selectedChannel != null) {
            // The coin cost comes from amount, product and coupon; the balance is 0 when no coin
            // info is cached.
            int coin = PayChannelUtils.getCoinAmount(amount, presenter.getProductInfo(), presenter.selectedCoupon);
            LeCoinInfo leCoinInfo = PayChannelCache.getInstance().leCoinInfo;
            long totalAmount = leCoinInfo == null ? 0 : leCoinInfo.leCoinNum;
            LeCoinPayConfirmDialog.showDialog(getActivity().getFragmentManager(),
                    coin,
                    totalAmount,
                    panelHeight,
                    new LeCoinPayConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming calls startPay directly, since checkBalance already ran.
                            presenter.startPay(selectedChannel.minAmount);// 继续支付
                        }
                    }
            );
        }
    }
}
