/*
 * Shows the state of one cut-out generation task as creating, success or failed, inflating each
 * state from a ViewStub the first time it is needed and only re-showing it afterwards. Status
 * comes from the TaskStatusLoop singleton: the fragment registers with it once its view exists and
 * clears it when the view is destroyed. onStatusUpdate picks the state, hands a completed task to
 * the presenter and flags the loop as done on terminal results. Success-view buttons call into
 * TaskQueryPresenter, which reports back through TaskQueryView. Closing goes through the parent
 * fragment when it implements CutGuideListener.
 */
package app.dordarex.taskquery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import app.account.CutOutBackgroundManager;
import app.dordarex.task.TaskStatusLoop;
import app.analytics.EventReporter;
import app.guide.CutGuideListener;
import app.purchase.PurchaseManager;
import app.dialog.DialogManager;
import app.click.ClickListener;
import app.share.ShareLauncher;
import app.ui.dialog.ButtonDialogFragment;
import app.ui.mvp.BaseFragment;
import app.util3.ImageLoader;
import app.util3.Logger;
import app.util3.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.foundation.view.RoundImageView;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.EggTaskCreateResult;

/**
 * 生成查询的fragment
 */
public class TaskQueryFragment extends BaseFragment<TaskQueryPresenter> implements TaskQueryView, TaskStatusLoop.StatusListener {

    /**
     * Starts on a placeholder image and switches to a background of the presenter's chosen type
     * once the task succeeds.
     */
    private RoundImageView bgImage;
    /**
     * Each stub is replaced by its layout on first use; the matching view field below stays null
     * until then, and the show methods check that field to choose between inflating and
     * re-showing.
     */
    private ViewStub creatingStub;
    private ViewStub successStub;
    private ViewStub failedStub;
    private LinearLayout creatingView;
    private RelativeLayout successView;
    private LinearLayout failedView;
    private LoadingView loadingView;
    private ImageView creatingImage;
    /**
     * Null when the parent fragment does not implement CutGuideListener, and then closing the page
     * does nothing.
     */
    private CutGuideListener parentHost;
    /**
     * Created on first use by getGlideManager and bound to this fragment.
     */
    private RequestManager glideManager;

    public static TaskQueryFragment newInstance() {
        return new TaskQueryFragment();
    }

    @Override
    protected TaskQueryPresenter createPresenter() {
        return new TaskQueryPresenter(this);
    }

    @Override
    public void onResultFinished() {
        closeParentPage();
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStatusUpdate(EggTaskCreateResult result, long spentMs) {
        Logger.log("receive task status changed:" + result);
        if (result != null) {
            if (result.isPending()) {
                showCreating();
            } else if (result.isCompleted()) {
                // 完成
                presenter.setTask(result);
                // The presenter gets the task before showSuccessView runs, because the success
                // preview reads the cutout URL from it.
                TaskStatusLoop.getInstance().setRequireDone(true);
                showSuccessView();
                // Integer division truncates: if the task started 11,500 ms ago, the reported cost
                // is 11 seconds.
                long cost = (System.currentTimeMillis() - spentMs) / 1000L;
                EventReporter.trackModelMakeResult("1", cost, "");
            } else if (result.isTimeout() || result.isProcessing()) {
                TaskStatusLoop.getInstance().setRequireDone(true);
                showFailedView(result);
                long cost = (System.currentTimeMillis() - spentMs) / 1000L;
                // The error message is preferred for the report; when it is null or empty, the
                // message shown to the user is sent instead.
                String reason = !TextUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : result.getDisplayMessage();
                EventReporter.trackModelMakeResult("0", cost, reason);
            }
        }
    }

    @Override
    public void share(CutOutAssetInfo assetInfo) {
        if (assetInfo != null) {
            String content = assetInfo.shareImageUrl;
            String popupTxt = "eggyPartyShare";
            String openId = AccountManager.getInstance().getAccount().uuid;
            ShareLauncher.share(getActivity(), "结果页", content, popupTxt, openId, assetInfo.shareUrl);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof CutGuideListener) {
            parentHost = (CutGuideListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getLayout("mpg_ai_cut_fragment_task_query"), container, false);
        bgImage = ResourceUtil.findView(rootView, "iv_bg");
        // Converts 14 dp to pixels for the current screen density and uses that as the corner
        // radius.
        bgImage.setCornerRadius(ScreenUtils.dpToPx(getActivity(), 14.0F));
        creatingStub = ResourceUtil.findView(rootView, "vs_creating");
        successStub = ResourceUtil.findView(rootView, "vs_create_success");
        failedStub = ResourceUtil.findView(rootView, "vs_create_failed");
        loadingView = ResourceUtil.findView(rootView, "loading_view");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterListener();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration waits until onCreateView has found the stubs that onStatusUpdate inflates.
        registerListener();
    }

    /**
     * Runs on every pending update. Later polls only reload the placeholder background and re-show
     * the view; the stub is inflated and the animated image loaded once.
     */
    private void showCreating() {
        loadPlaceholder();
        if (creatingView == null) {
            creatingView = (LinearLayout) creatingStub.inflate();
            creatingImage = ResourceUtil.findView(creatingView, "iv_creating");
            ImageLoader.loadGif(creatingImage, "https://cdn.example/online/KBxopP4ttogY1703570267058.gif");
        } else {
            creatingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the whole page through the parent host, or does nothing when there is none.
     */
    private void closeParentPage() {
        if (parentHost != null) {
            parentHost.closePage(4);
        }
    }

    /**
     * Skipped when the fragment has no activity or the activity is finishing, since the dialog
     * needs a live activity and the child fragment manager.
     */
    private void confirmDelete() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ButtonDialogFragment.ButtonDialogBuilder builder = ButtonDialogFragment.newBuilder(getActivity());
            builder.setContent("确认删除吗？");
            // The cancel handler does no work of its own.
            builder.setRightTextLeftListener("取消", new ClickListener() {
                @Override
                public void onViewClick(View v) {

                }
            });
            builder.setRightButton("确认", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Confirming deletes the task and closes the page at once, without waiting for
                    // the delete callback.
                    EventReporter.trackModelDeleteTwo("结果页");
                    presenter.deleteTask();
                    closeParentPage();
                }
            });
            ButtonDialogFragment confirmDialog = builder.build();
            confirmDialog.showDialog(getChildFragmentManager());
        }
    }

    /**
     * Creates one Glide RequestManager bound to this fragment and reuses it for every background
     * load.
     */
    private RequestManager getGlideManager() {
        if (glideManager == null) {
            glideManager = Glide.with(this);
        }
        return glideManager;
    }

    /**
     * Unlike the back button, redo deletes the task and then leaves through the exit dialog
     * instead of closing the parent page.
     */
    private void retryCreate() {
        presenter.deleteTask();
        exitToCreate();
    }

    private void registerListener() {
        TaskStatusLoop.getInstance().setListener(this);
    }

    /**
     * Runs once, right after the success stub is inflated; a later re-show keeps these listeners.
     */
    private void bindResultButtons() {
        if (successView != null) {
            // 点击返回
            ResourceUtil.setClickListener(successView, "iv_back", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Back deletes the generated task before closing the page.
                    EventReporter.trackModelMakeResultBack();
                    presenter.deleteTask();
                    closeParentPage();
                }
            });
            // 点击重做
            ResourceUtil.setClickListener(successView, "iv_recreate", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    EventReporter.trackMakeResultRedo();
                    retryCreate();
                }
            });
            // 点击删除
            ResourceUtil.setClickListener(successView, "iv_delete", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    EventReporter.trackModelDelete("结果页");
                    confirmDelete();
                }
            });
            // 点击分享
            ResourceUtil.setClickListener(successView, "iv_share", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    EventReporter.trackModelShare("结果页");
                    // Sharing may first save the asset on the server; see
                    // TaskQueryPresenter.shareResult.
                    presenter.shareResult();
                }
            });
            // 点击接受
            ResourceUtil.setClickListener(successView, "iv_receive", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    EventReporter.trackModelMakeResultGet();
                    // Once saving succeeds, the page closes through onResultFinished.
                    presenter.saveAsset();
                }
            });
            // The preview is bound after onStatusUpdate has set the task, so getCutoutUrl returns
            // the completed task's URL.
            bindEggPreview();
        }
    }

    private void unregisterListener() {
        TaskStatusLoop.getInstance().clearListener();
    }

    private void exitToCreate() {
        // Closes the purchase flow and shows the exit dialog on the current activity; the task is
        // not deleted here.
        PurchaseManager.getInstance().close();
        DialogManager.getInstance().showExitDialog(getActivity());
    }

    private void bindEggPreview() {
        if (successView != null) {
            FixedRatioImageView resultImage = ResourceUtil.findView(successView, "iv_egg_asset");
            // Forces a square preview whatever the image's own size.
            resultImage.setRatio(1, 1, false);
            ImageLoader.load(resultImage, presenter.getCutoutUrl(), 0, null, null, null);
        }
    }

    private void hideFailedView() {
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the creating and failed states; a named placeholder resource is passed along with
     * the image URL.
     */
    private void loadPlaceholder() {
        ImageLoader.load(bgImage, "https://cdn.example/online/wwp8QEJCfpNK1703570216137.png", 0, null, "mpg_image_place_holder", null);
    }

    /**
     * The URL comes from the background type name; if the load fails, Glide shows the default
     * placeholder drawable set as the error image.
     */
    private void loadBackground(String bgTypeName) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(ResourceUtil.getDrawable("mpg_image_place_holder_bg_default"));
        getGlideManager().load(CutOutBackgroundManager.getInstance().getBackgroundUrl(bgTypeName))
                .apply(requestOptions).into(bgImage);
    }

    private void hideCreatingView() {
        if (creatingView != null) {
            creatingView.setVisibility(View.GONE);
            // Clearing the image resource drops the animated image while the view is hidden.
            creatingImage.setImageResource(0);
        }
    }

    /**
     * Swaps the placeholder for the chosen background and hides both other state views before
     * showing this one.
     */
    private void showSuccessView() {
        EventReporter.trackModelMakeResultShow();
        loadBackground(presenter.getBackgroundTypeName());
        hideCreatingView();
        hideFailedView();
        if (successView == null) {
            successView = (RelativeLayout) successStub.inflate();
            bindResultButtons();
        } else {
            successView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message and icon are set only when the stub is first inflated, so a later failure
     * re-shows the view with the earlier message.
     */
    private void showFailedView(EggTaskCreateResult result) {
        loadPlaceholder();
        hideCreatingView();
        if (failedView == null) {
            failedView = (LinearLayout) failedStub.inflate();
            TextView failMessage = ResourceUtil.findView(failedView, "tv_fail_reason");
            ImageView failIcon = ResourceUtil.findView(failedView, "iv_failed");
            failMessage.setText(result.getDisplayMessage());
            ImageLoader.load(failIcon, "https://cdn.example/online/kw0VThma5rAm1703570305088.png", 0, null, null, null);
            ResourceUtil.setClickListener(failedView, "tv_recreate", new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Retrying after a failure goes straight to the exit dialog without deleting
                    // the task, unlike redo on the success view.
                    exitToCreate();
                }
            });
        } else {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "DordaRexTaskQueryFragment";
    }
}
