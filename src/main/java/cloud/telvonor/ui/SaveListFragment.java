/*
 * Shows the player's cloud saves in a list under a member tips header and lets them rename,
 * delete, load or upload saves. onCreateView finds the views and registers for event 5003;
 * onViewCreated wires the status view, load-more, the header placeholder and the adapter, then
 * asks the presenter for the first page. The presenter answers through the SaveListView methods,
 * which fill or extend the adapter, rebuild the header and show the empty state. Loading and
 * uploading are handed off by posting event 5001 or 5002 on the EventBus and closing
 * PurchaseManager.
 */
package cloud.telvonor.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.account.CloudArchiveManager;
import app.click.ClickListener;
import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.purchase.PurchaseManager;
import app.savedialog.DeleteCloudSaveDialog;
import app.savedialog.LoadCloudSaveDialog;
import app.savedialog.MemberRechargeTipsDialog;
import app.ui.cloudsave.CloudSaveDialog;
import app.ui.mvp.BaseFragment;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.ClickableText;
import app.util3.DrawableUtil;
import app.util3.Logger;
import app.util3.NumberUtil;
import app.util3.ScreenUtils;
import app.util3.ToastUtil;
import pelnovan.CloudEventReporter;
import sdk.core.SdkCore;

import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFile;
import com.meta.android.mpg.cloud.save.internal.data.model.LocalSaveInfo;
import com.meta.android.mpg.cloud.save.internal.data.model.MemberExpireInfo;
import com.meta.android.mpg.cloud.save.internal.ui.view.MpgGameSaveListMemberTipsView;
import com.meta.android.mpg.cloud.save.internal.ui.view.MpgSettingView;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreListener;
import com.meta.android.mpg.shared.data.model.EntryItem;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.Collections;
import java.util.List;

public class SaveListFragment extends BaseFragment<SaveListPresenter> implements SaveListView, EventListener {
    private CommonTitleLayout titleLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private LoadStatusView loadStatusView;
    /**
     * Created lazily for the popup and set back to null when hidden, so each opening builds a view
     * whose listener refers to the tapped save.
     */
    private MpgSettingView settingView;
    private SaveListAdapter adapter;
    private LinearLayout emptyView;
    private TextView guideText;
    /**
     * Makes the show event report once per fragment instance, on the first header update.
     */
    private boolean firstLoad = true;
    /**
     * Holds the member tips view; kept GONE until showSaveInfo fills it.
     */
    private FrameLayout memberHeader;

    /**
     * Adds the popup over the whole root view; rename, cancel and delete each remove it again
     * through hideSettingPopup.
     */
    private void showSettingPopup(final ViewGroup rootView, final CloudSaveFile file) {
        if (settingView == null) {
            settingView = new MpgSettingView(rootView.getContext());
            settingView.setOnSettingItemClickListener(new MpgSettingView.SettingItemListener() {
                @Override
                public void onRename() {
                    hideSettingPopup(rootView);
                    showRenameDialog(new LocalSaveInfo(file.fileId, file.fileName, true));
                }

                @Override
                public void onCancel() {
                    hideSettingPopup(rootView);
                }

                @Override
                public void onDelete() {
                    // Deletes at once or opens a confirmation dialog, depending on a stored
                    // preference.
                    confirmDelete(file.fileId);
                    hideSettingPopup(rootView);
                }
            });
        }
        rootView.addView(settingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addHeaderPlaceholder(ListView listView) {
        memberHeader = new FrameLayout(listView.getContext());
        memberHeader.setVisibility(View.GONE);
        // Added before setAdapter is called in onViewCreated, so it sits above the save rows.
        listView.addHeaderView(memberHeader);
    }

    private void showRenameDialog(LocalSaveInfo info) {
        CloudSaveDialog.showSaveDialog(getChildFragmentManager(), info, new CloudSaveDialog.SaveCallback() {
            @Override
            public void onSaveResult(boolean isUpload, String fileId, String fileName) {
                ToastUtil.showDefault(ResourceUtil.getString("mpg_already_rename"));
                // The row is renamed locally from the callback's values instead of reloading the
                // page.
                if (adapter != null) adapter.updateName(fileId, fileName);
            }

            @Override
            public void onError(String msg) {
                Logger.error("重命名失败:" + msg);
            }
        });
    }

    private void doLoadSave(String fileId) {
        startGameLoad(fileId);
    }

    private void openMembershipPurchase() {
        PurchaseManager.getInstance().close();
        CloudArchiveManager.getInstance().openCloudArchive();
    }

    /**
     * Hands the load off as event 5001 carrying the fileId, then closes PurchaseManager.
     */
    private void startGameLoad(String fileId) {
        EventBus.getInstance().post(5001, fileId);
        PurchaseManager.getInstance().close();
    }

    private void startUpload() {
        EventBus.getInstance().post(5002);
        PurchaseManager.getInstance().close();
    }

    /**
     * Turns the delete countdown into display text: "3" gives "3天后", while a parsed value of zero
     * or less gives the same-day deadline text.
     */
    private String formatExpireTime(String expireDay) {
        if (NumberUtil.parseInt(expireDay) > 0) {
            return expireDay + "天后";
        } else {
            return "今日24点";
        }
    }

    /**
     * Re-enables load-more and passes hasMore on, so with false the layout is told no further
     * pages exist.
     */
    private void finishRefresh(boolean hasMore) {
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.loadMoreComplete(hasMore);
        }
    }

    @Override
    public void showSaveInfo(MemberExpireInfo saveInfo, boolean hasRole) {
        if (firstLoad) {
            CloudEventReporter.trackCloudArchiveShow(saveInfo, hasRole);
            firstLoad = false;
        }
        // Cleared first so repeated reloads replace the tips view rather than stacking another
        // one.
        memberHeader.removeAllViews();
        // Expiry tips appear only when info exists, says expired and the list has saves; for
        // example expire true with an empty list still shows the upload tips.
        if (saveInfo == null || !saveInfo.expire || !hasRole) {
            addUploadVipTips(memberHeader);
        } else {
            addExpiredVipTips(saveInfo, memberHeader);
        }
        memberHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveDeleted(String fileId) {
        ToastUtil.showDefault(ResourceUtil.getString("mpg_already_deleted"));
        // An id not in the list leaves the adapter unchanged.
        adapter.removeById(fileId);
    }

    @Override
    public void appendSaves(List<CloudSaveFile> list, boolean hasMore) {
        // An empty page still ends the refresh and updates load-more state; the presenter passes
        // hasMore false for it.
        refreshLayout.refreshComplete();
        if (!list.isEmpty()) {
            adapter.addData(list);
        }
        finishRefresh(hasMore);
    }

    @Override
    public void showSaves(List<CloudSaveFile> list, boolean hasMore) {
        hideStatusView();
        refreshLayout.refreshComplete();
        // Replaces the whole list, as on a reload, after hiding the status and empty views.
        adapter.setData(list);
        finishRefresh(hasMore);
    }

    @Override
    protected SaveListPresenter createPresenter() {
        return new SaveListPresenter(this);
    }

    @Override
    public void showNoSaves() {
        // Clearing the adapter drops rows from an earlier load before the empty view is shown.
        adapter.setData(Collections.<CloudSaveFile>emptyList());
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(Event event) {
        if (event.getCode() == 5003) {
            // Event 5003 triggers a full reload from the first page.
            if (presenter != null) presenter.reloadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup r, Bundle savedInstanceState) {
        EventBus.getInstance().register(5003, this);
        View root = inflater.inflate(ResourceUtil.getLayout("mpg_game_save_list_layout"), r, false);
        loadStatusView = (LoadStatusView) ResourceUtil.findView(root, "loading_view");
        titleLayout = (CommonTitleLayout) ResourceUtil.findView(root, "title_layout");
        titleLayout.setBackBtnVisible(false);
        refreshLayout = (PtrClassicFrameLayout) ResourceUtil.findView(root, "pc_frame");
        listView = (ListView) ResourceUtil.findView(root, "list_view");
        emptyView = (LinearLayout) ResourceUtil.findView(root, "ll_empty_view");
        guideText = (TextView) ResourceUtil.findView(root, "tv_cloud_guide");
        return root;
    }

    /**
     * Undoes the register call in onCreateView, under the same code.
     */
    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(5003, this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        guideText.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                // Looks up registry entry 117 and opens its url and title in MpgWebActivity.
                EntryItem info = SdkCore.getInstance().getEntryRegistry().getEntry(117);
                MpgWebActivity.start(getActivity(), info.url, info.title);
            }
        });
        // Both retry and reload on the status view restart from the first page.
        bindStatusView(loadStatusView, new LoadStatusView.OnActionCallBack() {
            @Override
            public void onRetry() {
                presenter.reloadData();
            }

            @Override
            public void onReload() {
                presenter.reloadData();
            }
        });

        titleLayout.setTitle("云存档");

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps a pull gesture from starting a refresh; reloads come from
                // the status view, event 5003 and the initial call below.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.reloadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        addHeaderPlaceholder(listView);
        adapter = new SaveListAdapter(getActivity());
        adapter.setItemListener(new SaveListAdapter.ItemListener() {
            @Override
            public void onSettingClick(CloudSaveFile item) {
                showSettingPopup((ViewGroup) rootView, item);
            }

            @Override
            public void onLoadClick(CloudSaveFile item) {
                CloudEventReporter.trackCloudArchiveClick(item.fileId);
                // isVip is true when the stored member info says expired, so that case shows the
                // recharge tips instead of loading.
                if (presenter.isVip()) {
                    MemberRechargeTipsDialog.showDialog(getChildFragmentManager());
                    return;
                }
                confirmLoad(item.fileId);
            }
        });
        listView.setAdapter(adapter);
        presenter.reloadData();
    }

    private void hideSettingPopup(ViewGroup rootView) {
        // The null guard makes a second hide call do nothing.
        if (settingView != null) {
            rootView.removeView(settingView);
            settingView = null;
        }
    }

    private void confirmDelete(final String fileId) {
        // A stored true flag skips the dialog, reports the click with "2" and deletes directly;
        // otherwise deletion waits for the dialog's confirm.
        boolean tips = CacheStore.getBoolean(AppContext.getContext(), "pref_key_save_delete_no_tips", false);
        if (tips) {
            CloudEventReporter.trackCloudDeleteClick("2");
            presenter.deleteSave(fileId);
            return;
        }
        DeleteCloudSaveDialog.showDialog(getChildFragmentManager(), new DeleteCloudSaveDialog.DeleteCloudSaveCallback() {
            @Override
            public void onConfirm() {
                presenter.deleteSave(fileId);
            }
        });
    }

    private void confirmLoad(final String fileId) {
        // Same pattern as confirmDelete: a stored true flag skips the confirmation dialog.
        boolean tips = CacheStore.getBoolean(AppContext.getContext(), "pref_key_save_load_no_tips", false);
        if (tips) {
            doLoadSave(fileId);
            return;
        }
        LoadCloudSaveDialog.showDialog(getChildFragmentManager(), new LoadCloudSaveDialog.LoadCloudSaveCallback() {
            @Override
            public void onConfirm() {
                doLoadSave(fileId);
            }
        });
    }

    private View addUploadVipTips(ViewGroup parent) {
        MpgGameSaveListMemberTipsView memberTipsView = new MpgGameSaveListMemberTipsView(listView.getContext());
        // Background is a left-to-right gradient rect using 18 dp converted to pixels.
        memberTipsView.setBackground(DrawableUtil.gradientRect(ScreenUtils.dpToPx(listView.getContext(), 18), new int[]{0xffffe8ad, 0xfffff0cf}, GradientDrawable.Orientation.LEFT_RIGHT));
        memberTipsView.setTipsText("云存档VIP抢先尝！快来试试吧～");
        memberTipsView.setActionButton("上传存档", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudEventReporter.trackUploadArchiveClick();
                UserStatusInfo status = CloudArchiveManager.getInstance().getUserInfo();
                // With no user info or an inactive user the recharge tips dialog opens; only an
                // active user posts the upload event.
                if (status == null || !status.isActive()) {
                    MemberRechargeTipsDialog.showDialog(getChildFragmentManager());
                } else {
                    startUpload();
                }
            }
        });
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        parent.addView(memberTipsView, -1, -2);
        return memberTipsView;
    }

    private View addExpiredVipTips(MemberExpireInfo expire, ViewGroup parent) {
        MpgGameSaveListMemberTipsView memberTipsView = new MpgGameSaveListMemberTipsView(listView.getContext());
        memberTipsView.setBackground(DrawableUtil.gradientRect(ScreenUtils.dpToPx(listView.getContext(), 8), new int[]{0xffffe8ad, 0xfffff0cf}, GradientDrawable.Orientation.LEFT_RIGHT));
        ClickableText.Builder tips = new ClickableText.Builder();
        tips.append("您的会员已过期");
        // For expiredDay 5 and fileDeleteDay "3" the text says the membership expired 5 days ago
        // and saves are cleared in 3 days.
        tips.append(String.format("%s天", expire.expiredDay));
        tips.color("#FF5808");
        tips.append("，存档将在");
        tips.append(formatExpireTime(expire.fileDeleteDay));
        tips.color("#FF5808");
        tips.append("被清除；及时续费会员可以延长清档时间哦～");

        memberTipsView.setTipsText(tips.build());
        memberTipsView.setActionButton("购买会员", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudEventReporter.trackCloudMemberClick();
                openMembershipPurchase();
            }
        });
        parent.addView(memberTipsView, -1, -2);
        return memberTipsView;
    }

    @Override
    public void hideStatusView() {
        super.hideStatusView();
        // Also hides the empty view, so showSaves clears an earlier no-saves state.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        // Fixed page name handed to the base fragment.
        return "game_save_list";
    }
}
