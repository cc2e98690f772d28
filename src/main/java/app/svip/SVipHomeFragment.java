/*
 * Renders the svip home page: a member status card with a progress bar toward the threshold, and a
 * list of svip welfare groups. On view creation it wires the status view and welfare callbacks,
 * then asks SVipHomePresenter to load the user's svip info and the welfare list; the presenter
 * answers through setSvipState and showWelfare. The card reads the cached user info from
 * AccountManager and the threshold from the SDK init config, with amounts kept in hundredths and
 * divided by 100 for display. Joining a welfare item opens the jump dialog for members and the
 * guide dialog otherwise.
 */
package app.svip;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.guide.CutGuideListener;
import app.menu.GameMenuDialogFragment;
import app.ui.mvp.BaseFragment;
import app.util3.ClickableText;
import app.util3.Logger;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.assistant.feature.welfare.home.GameWelfareLayout;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.shared.data.model.InitConfig;
import sdk.core.SdkCore;

import java.util.List;

public class SVipHomeFragment extends BaseFragment<SVipHomePresenterContract> implements SVipHomeView {
    // 介绍布局
    public RelativeLayout introduceLayout;
    // SVip状态布局
    public LinearLayout svipContainer;
    // 距离开通SVIP
    private RelativeLayout progressLayout;
    public TextView userNameView;
    // vip描述
    private TextView vipDescView;
    public ProgressBar progressBar;
    public TextView progressTextView;

    // 福利列表
    private GameWelfareLayout welfareLayout;

    private LoadStatusView loadStatusView;

    /**
     * Set only when the parent fragment implements CutGuideListener; it stays null otherwise, and
     * an introduce click then only reports its event.
     */
    private CutGuideListener welfareHost;

    public static SVipHomeFragment newInstance() {
        return new SVipHomeFragment();
    }

    /**
     * Returns the remaining amount in display units, rounded up: threshold 50000 and current 12345
     * leave 37655, which is 376.55 after dividing by 100 and is shown as 377. At or above the
     * threshold it returns 0 rather than a negative number.
     */
    public static String formatRemainCount(int threshHold, int cur) {
        if (cur >= threshHold) {
            return "0";
        }
        return String.valueOf(Double.valueOf(Math.ceil((threshHold - cur) * 1.0 / 100)).intValue());
    }

    /**
     * 更新vip状态
     */
    private void updateVipView() {
        // The cached info and the init config may both be absent; each absence is treated as a
        // total or threshold of 0 below.
        SvipInfo info = AccountManager.getInstance().getUserInfo();
        userNameView.setText(AccountManager.getInstance().getAccount().nickname);

        if (info != null && info.svip) {
            svipContainer.setBackgroundResource(ResourceUtil.getDrawableId("mpg_shape_fef4dd_corner_8"));
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableId("mpg_icon_vip"), 0);
            vipDescView.setText(ResourceUtil.getString("mpg_svip_member_alread_desc"));
            vipDescView.setTextColor(Color.parseColor("#B0772B"));
            progressLayout.setVisibility(View.GONE);

        } else {
            // 非vip布局
            svipContainer.setBackgroundResource(ResourceUtil.getDrawableId("mpg_shape_f5f5f5_corner_8"));
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtil.getDrawableId("mpg_icon_vip_gray"), 0);
            progressLayout.setVisibility(View.VISIBLE);

            vipDescView.setTextColor(Color.parseColor("#999999"));
            InitConfig.SvipConfig config = SdkCore.getInstance().getInitConfig().svip;
            int threshHold = config == null ? 0 : config.threshold;
            int curTotal = info == null ? 0 : info.total;
            vipDescView.setText(buildRemainTip(threshHold, curTotal));
            // The guard keeps the division below from dividing by zero; with no threshold the bar
            // and its text keep their previous values.
            if (threshHold > 0) {
                // Each side is divided by 100 with truncation, so 12345 and 50000 show as 123/500,
                // while the bar is set to 12345*100/50000 = 24.
                progressTextView.setText(curTotal / 100 + "/" + threshHold / 100);
                progressBar.setProgress(curTotal * 100 / threshHold);
            } else {
                Logger.log("threshHold less or equal 0");
            }
        }
    }

    private void showJumpDialog() {
        SVipJumpDialogFragment fragment = SVipJumpDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), "SVipJumpDialogFragment");
    }

    /**
     * Combines fixed text with formatRemainCount's result, so a threshold of 0 or a total already
     * past it yields 0.
     */
    public static CharSequence buildRemainTip(int threshHold, int cur) {
        ClickableText.Builder builder = new ClickableText.Builder();
        builder.append("再充值 ");
        builder.append(formatRemainCount(threshHold, cur));
        builder.setForegroundColor("#FFAE2D");
        builder.append(" 元即可获得金钻特权");
        return builder.create();
    }

    private void showGuideDialog() {
        SVipGuideDialogFragment fragment = SVipGuideDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), "SVipGuideDialogFragment");
    }

    /**
     * Requests both svip info and welfare; each answers through its own view callback.
     */
    private void loadData() {
        presenter.loadVipInfo();
        presenter.loadWelfare();
    }

    @Override
    protected SVipHomePresenterContract createPresenter() {
        return new SVipHomePresenter(this);
    }

    @Override
    public void setSvipState(boolean isSvip) {
        // The card is redrawn on every answer, including a failed fetch, from whatever user info
        // AccountManager holds at that moment.
        updateVipView();
        // The flag comes from the presenter; when it is true and the grandparent fragment is a
        // GameMenuDialogFragment, that dialog's menus are refreshed.
        if (isSvip) {
            if (getParentFragment().getParentFragment() instanceof GameMenuDialogFragment) {
                ((GameMenuDialogFragment) getParentFragment().getParentFragment()).refreshMenus();
            }
        }
    }

    @Override
    public void showStatusMessage(String message) {
        super.showStatusMessage(message);
        // A status message replaces the welfare list, so the list stays hidden until showWelfare
        // receives data again.
        welfareLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof CutGuideListener) {
            welfareHost = (CutGuideListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by resource name through ResourceUtil rather than through generated
        // ids.
        View view = inflater.inflate(ResourceUtil.getLayoutId("mpg_game_assistant_fragment_vip"), container, false);

        introduceLayout = ResourceUtil.findView(view, "rl_parent_introduce");
        svipContainer = ResourceUtil.findView(view, "ll_parent_svip");
        progressLayout = ResourceUtil.findView(view, "rl_parent_progress");
        userNameView = ResourceUtil.findView(view, "tv_user_name");
        vipDescView = ResourceUtil.findView(view, "tv_vip_desc");
        progressBar = ResourceUtil.findView(view, "pb_svip");
        progressTextView = ResourceUtil.findView(view, "tv_progress");

        welfareLayout = ResourceUtil.findView(view, "game_welfare_layout");
        welfareLayout.setFromVipWelfare(true);
        loadStatusView = ResourceUtil.findView(view, "loading_view");

        introduceLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The click event is reported even when no host is available to open the page.
                EventReporter.reportSvipIntroClick();
                if (welfareHost != null) {
                    welfareHost.openPage(100, null);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventReporter.reportSvipPageShow();
        // Retry and reload both refetch only the welfare list; the status view never reloads svip
        // info.
        bindStatusView(loadStatusView, new LoadStatusView.OnActionCallBack() {
            @Override
            public void onRetry() {
                presenter.loadWelfare();
            }

            @Override
            public void onReload() {
                presenter.loadWelfare();
            }
        });

        welfareLayout.setOnActionCallback(new GameWelfareLayout.OnActionCallback() {
            @Override
            public void onUseWelfare(WelfareInfo info) {

            }

            @Override
            public void onItemClick(WelfareInfo info) {
            }

            @Override
            public void onJoinWelfare(WelfareInfo info) {
                // Membership is read from AccountManager at click time: members get the
                // code-copying jump dialog, others the guide dialog naming the threshold.
                EventReporter.reportSvipReceiveButtonClick();
                if (AccountManager.getInstance().isVip()) {
                    showJumpDialog();
                } else {
                    showGuideDialog();
                }
            }
        });
        // Loading starts last, after the status view and welfare callbacks are bound, so the
        // presenter's loading state and results find them in place.
        loadData();
    }

    @Override
    public void showWelfare(List<WelfareGroup> welfareGroups) {
        // A null or empty list shows a placeholder message, which also hides the welfare layout.
        if (welfareGroups == null || welfareGroups.isEmpty()) {
            showStatusMessage("专属福利正在路上");
        } else {
            hideStatusView();
            welfareLayout.setVisibility(View.VISIBLE);
        }
        // The data is still handed to the layout in the empty case, so it receives the null or
        // empty list too.
        if (welfareLayout != null) {
            welfareLayout.setWelfareData(welfareGroups);
        }
    }

    @Override
    public String getPageName() {
        return "SVipHomeFragment";
    }
}
