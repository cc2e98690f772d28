/*
 * Hosts GameWelfareLayout and serves as the WelfareView for a WelfarePresenterImpl. Once the view
 * exists, it binds the status view's retry actions, the layout's action callback and two entry
 * click handlers, and only then starts the first list load. Presenter results come back through
 * the WelfareView methods below: the list, the captcha prompt, join success (forwarded to the
 * layout) and the real-name prompt. Entry clicks are reported and also open a page through the
 * parent fragment, when the parent implements CutGuideListener.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.analytics.EventReporter;
import app.guide.CutGuideListener;
import app.purchase.PurchaseManager;
import app.realname.dialog.RealNameDialogFragment;
import app.ui.mvp.BaseFragment;
import app.util3.ClipboardUtils;
import app.util3.Logger;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.assistant.feature.welfare.captcha.CaptchaDialog;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.LoadingView;

import java.util.List;

public class WelfareFragment extends BaseFragment<WelfarePresenter> implements WelfareView {

    private GameWelfareLayout welfareLayout;
    private LoadStatusView statusView;
    private LoadingView loadingView;
    private RelativeLayout couponLayout;
    private RelativeLayout giftLayout;

    /**
     * Set in onCreate only when the parent fragment implements CutGuideListener. Otherwise it
     * stays null and entry clicks are only reported.
     */
    private CutGuideListener listener;

    public static WelfareFragment newInstance() {
        return new WelfareFragment();
    }

    @Override
    protected WelfarePresenter createPresenter() {
        return new WelfarePresenterImpl(this);
    }

    @Override
    public String getPageName() {
        return "GameWelfareFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof CutGuideListener) {
            listener = (CutGuideListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, and each child view is found by its
        // resource name through ResourceUtil.
        View view = inflater.inflate(ResourceUtil.getLayoutId("mpg_game_assistant_fragment_welfare"), container, false);
        welfareLayout = view.findViewById(ResourceUtil.getId("game_welfare_layout"));
        statusView = view.findViewById(ResourceUtil.getId("load_status_view"));
        loadingView = view.findViewById(ResourceUtil.getId("loading_view"));
        couponLayout = view.findViewById(ResourceUtil.getId("rl_parent_coupon"));
        giftLayout = view.findViewById(ResourceUtil.getId("rl_parent_gift_bg"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventReporter.reportWelfarePageShow();
        // Retry and reload both start a fresh list load.
        bindStatusView(statusView, new LoadStatusView.OnActionCallBack() {
            @Override
            public void onRetry() {
                presenter.loadWelfareList();
            }

            @Override
            public void onReload() {
                presenter.loadWelfareList();
            }
        });

        // onUseWelfare reports the action before acting on it. It copies goodsValue only for
        // card-key items while an activity is attached, and the refresh call runs for every use
        // action.
        welfareLayout.setOnActionCallback(new GameWelfareLayout.OnActionCallback() {
            @Override
            public void onUseWelfare(WelfareInfo welfareInfo) {
                // 上报福利数据
                EventReporter.reportWelfareAction(2, welfareInfo);
                if (welfareInfo.isCdKeyType() && getActivity() != null) {
                    // 使用卡密, 直接将卡密复制到粘贴板
                    ClipboardUtils.copyText(getActivity(), welfareInfo.goodsValue);
                    showToast("兑换码已经复制，快去使用吧");
                }
                PurchaseManager.getInstance().refresh();
            }

            @Override
            public void onItemClick(WelfareInfo welfareInfo) {
                EventReporter.reportWelfareItemClick(welfareInfo);
            }

            @Override
            public void onJoinWelfare(WelfareInfo welfareInfo) {
                // 点击了立即领取，进行上报
                EventReporter.reportWelfareAction(1, welfareInfo);
                // 是否要验证码和参与活动
                presenter.checkCaptchaAndJoin(welfareInfo);
            }
        });
        // The first load starts only after the status view and the layout callbacks are bound.
        presenter.loadWelfareList();

        // 对两个跳转事件上报
        couponLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The entry id reported here and the page id below are passed through unchanged.
                // Without a listener the click is only reported.
                EventReporter.reportEntryClick("1");
                if (listener != null) {
                    listener.openPage(101, null);
                }
            }
        });
        giftLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportEntryClick("2");
                if (listener != null) {
                    listener.openPage(100, null);
                }
            }
        });
    }

    @Override
    public void showStatusMessage(String message) {
        // Also hides the welfare layout, so a status message replaces the list rather than
        // appearing over it.
        super.showStatusMessage(message);
        if (welfareLayout != null) {
            welfareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCaptcha(WelfareInfo item) {
        // A new dialog is created for each request. A null or empty word is ignored, so nothing is
        // joined. A non-empty word starts the join with that captcha.
        CaptchaDialog captchaDialog = new CaptchaDialog();
        captchaDialog.setResultListener(new CaptchaDialog.ResultListener() {
            @Override
            public void onResult(String word) {
                Logger.log("word result:" + word);
                if (!TextUtils.isEmpty(word)) {
                    presenter.joinWelfare(item, word);
                }
            }
        });
        // The dialog is shown through getFragmentManager, tagged with the page name, and the
        // captcha display is reported right after.
        captchaDialog.show(getFragmentManager(), "GameWelfareFragment");
        EventReporter.reportCaptchaShow(item); // 显示验证码弹窗上报
    }

    @Override
    public void showLoading() {
        // showLoading and hideStatus change only the loading view, never the status view.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatus() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showWelfareList(List<WelfareGroup> welfareInfoList) {
        // A non-empty list hides the status view and shows the layout. A null or empty list shows
        // a message, and that message hides the layout.
        if (welfareInfoList != null && !welfareInfoList.isEmpty()) {
            hideStatusView();
            if (welfareLayout != null) {
                welfareLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showStatusMessage("暂时没有更多福利");
        }
        // setWelfareData runs in both cases, so an empty result also clears the old tabs and
        // items.
        if (welfareLayout != null) {
            welfareLayout.setWelfareData(welfareInfoList);
        }
    }

    @Override
    public void onJoinSuccess(WelfareJoinInfo joinData, String activityId) {
        // Forwards to the layout, which updates the matching item among its adapter data.
        if (welfareLayout != null) {
            welfareLayout.updateJoinState(activityId, joinData);
        }
    }

    @Override
    public void showRealNameDialog(WelfareInfo item) {
        // Opened on the child fragment manager, with the join source and the item's report
        // parameters passed as extras.
        RealNameDialogFragment.showWithExtras(getChildFragmentManager(), RealNameAuthFrom.FROM_JOIN_WELFARE.getFrom(),
                null, null, EventReporter.buildWelfareParams(item));
    }
}
