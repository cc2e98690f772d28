/*
 * Holds the completed task, a background type picked at random when the presenter is built, and
 * the saved asset info once the server has created it. deleteTask, saveAsset and shareResult call
 * CutOutRepository with the task id and report back to the fragment through loading state, toasts,
 * share and onResultFinished. The cached asset lets saving and sharing reuse one saved asset
 * instead of saving again. setTask must be called with the completed result first; without it,
 * deleteTask and saveAsset only log.
 */
package app.dordarex.taskquery;

import android.text.TextUtils;

import dordarex.CutOutRepository;
import app.analytics.EventReporter;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.Logger;

import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetBackgroundType;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.EggTaskCreateResult;

import java.util.Random;

public class TaskQueryPresenter extends BasePresenter<TaskQueryView> implements MvpView {

    private EggTaskCreateResult task;
    private CutOutAssetBackgroundType backgroundType;
    /**
     * Set by the save in shareResult and by requestShareLink; once it is non-null, saveAsset
     * treats the asset as already saved.
     */
    private CutOutAssetInfo assetInfo;

    public TaskQueryPresenter(TaskQueryView view) {
        super(view);
        // 随机背景
        CutOutAssetBackgroundType[] types = CutOutAssetBackgroundType.values();
        Random random = new Random();
        // nextInt(length) returns 0 to length-1, so with three enum values the index would be 0, 1
        // or 2, each equally likely.
        int index = random.nextInt(types.length);
        backgroundType = types[index];
    }

    private void notifyTaskDone() {
        if (view != null) {
            view.onResultFinished();
        }
    }

    private void dispatchShare(CutOutAssetInfo assetInfo) {
        if (view != null) {
            view.share(assetInfo);
        }
    }

    private void requestShareLink(CutOutAssetInfo assetInfo) {
        // Fetches the asset again by its id; the result replaces the cached asset, so a later
        // share can use its share image URL directly.
        CutOutRepository.getInstance().getAssetInfo(String.valueOf(assetInfo.assetId), true, new ResultCallback<CutOutAssetInfo>() {
            @Override
            public void onSuccess(CutOutAssetInfo result) {
                // Loading is hidden on both success and failure.
                hideStatus();
                if (result != null) {
                    TaskQueryPresenter.this.assetInfo = result;
                    dispatchShare(result);
                } else {
                    showToast("分享失败");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideStatus();
                showToast("分享失败");
            }
        });
    }

    /**
     * Failures are ignored and only a successful delete is reported to analytics; with no task id
     * it only logs.
     */
    public void deleteTask() {
        if (task != null && task.getTaskId() != null) {
            CutOutRepository.getInstance().deleteAiTask(task.getTaskId(), new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    EventReporter.trackModelDeleteSuccess("结果页");
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        } else {
            Logger.log("delete task taskId is null");
        }
    }

    public void saveAsset() {
        // 已经创建过资产了
        if (assetInfo != null) {
            // Any asset already cached by sharing counts as saved, so no second save request is
            // made.
            showToast("保存成功");
            notifyTaskDone();
            return;
        }
        if (task != null && task.getTaskId() != null) {
            showLoading();
            // The background type is sent as its lowercase enum name, the same string
            // getBackgroundTypeName returns.
            CutOutRepository.getInstance().saveAi(task.getTaskId(), backgroundType.name().toLowerCase(), new ResultCallback<CutOutAssetInfo>() {
                @Override
                public void onSuccess(CutOutAssetInfo result) {
                    hideStatus();
                    showToast("保存成功");
                    if (result != null) {
                        EventReporter.trackModelMakeResultGetSuccess(String.valueOf(result.assetId));
                    }
                    notifyTaskDone();
                }

                @Override
                public void onFailure(int code, String message) {
                    // On failure only loading is hidden; no toast is shown and the page stays
                    // open.
                    hideStatus();
                }
            });
        } else {
            Logger.log("save task taskId is null");
        }
    }

    public String getBackgroundTypeName() {
        return backgroundType.name().toLowerCase();
    }

    public String getCutoutUrl() {
        return task == null ? null : task.getCutoutUrl();
    }

    public void shareResult() {
        // Reads the cached asset once, so every check below uses the same value.
        final CutOutAssetInfo assetInfoSnapshot = this.assetInfo;
        // There are three paths. A cached asset with a share image is shared at once. With no
        // cached asset, the asset is saved and then fetched for its share link. A cached asset
        // without a share image is only fetched again.
        if (assetInfoSnapshot != null && !TextUtils.isEmpty(assetInfoSnapshot.shareImageUrl)) {
            dispatchShare(assetInfoSnapshot);
        } else {
            showLoading();
            if (assetInfoSnapshot == null) {
                CutOutRepository.getInstance().saveAi(task.getTaskId(), backgroundType.name().toLowerCase(), new ResultCallback<CutOutAssetInfo>() {
                    @Override
                    public void onSuccess(CutOutAssetInfo result) {
                        TaskQueryPresenter.this.assetInfo = result;
                        if (result != null) {
                            requestShareLink(result);
                        } else {
                            hideStatus();
                            showToast("分享失败");
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        hideStatus();
                        showToast("分享失败");
                    }
                });
            } else {
                requestShareLink(assetInfoSnapshot);
            }
        }
    }

    public void setTask(EggTaskCreateResult task) {
        this.task = task;
    }
}
