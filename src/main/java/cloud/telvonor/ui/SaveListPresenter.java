/*
 * Loads the cloud save list page by page for SaveListView, using the last shown fileId as the
 * cursor: reloadData clears the cursor and loadMore continues from it. The first page also
 * supplies member info, kept for isVip and passed to the view's header. deleteSave wraps the
 * delete call in a progress indicator; every call on the view checks for a null view.
 */
package cloud.telvonor.ui;

import app.prirorex.CloudSaveService;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.Logger;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFile;
import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFileList;
import com.meta.android.mpg.cloud.save.internal.data.model.MemberExpireInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import sdk.core.SdkCore;

import java.util.ArrayList;

public class SaveListPresenter extends BasePresenter<SaveListView> implements MvpView {

    private MemberExpireInfo saveInfo;
    private String lastSaveId = null;

    public SaveListPresenter(SaveListView view) {
        super(view);
    }

    /**
     * A null fileId requests the first page. A null gameId is sent as an empty string.
     */
    private void loadPage(final String fileId) {
        String gameId = SdkCore.getInstance().getInitConfig().gameId;
        if (gameId == null) gameId = "";
        CloudSaveService.getInstance().downloadSave(gameId, fileId, new ResultCallback<CloudSaveFileList>() {
            @Override
            public void onSuccess(CloudSaveFileList list) {
                boolean hasRole = list.list != null && !list.list.isEmpty();
                // Member info is taken only while the cursor is null, the first page after a
                // reload, since the cursor is set just below.
                if (lastSaveId == null) {
                    saveInfo = list.userMemberInfo;
                    if (view != null) view.showSaveInfo(list.userMemberInfo, hasRole);
                }

                if (hasRole) {
                    // The cursor becomes the last item's fileId, so after a page ending in id c,
                    // loadMore asks for the page after c; a non-null fileId then means the items
                    // are appended.
                    lastSaveId = list.list.get(list.list.size() - 1).fileId;
                    if (fileId != null) {
                        if (view != null) view.appendSaves(list.list, !list.end);
                    } else {
                        if (view != null) view.showSaves(list.list, !list.end);
                    }
                } else {
                    // If the first page is empty the cursor stays null, so a later loadMore is
                    // handled as a first page again.
                    if (fileId == null) {
                        if (view != null) view.showNoSaves();
                    } else {
                        // An empty continuation page appends nothing and reports no more pages,
                        // which stops further load-more.
                        if (view != null) view.appendSaves(new ArrayList<CloudSaveFile>(), false);
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                showError("网络异常，请稍后重试");
            }
        });
    }

    // True when the member info says the membership has expired
    public boolean isVip() {
        return saveInfo != null && saveInfo.expire;
    }

    public void deleteSave(final String fileId) {
        showProgress("正在删除...");
        CloudSaveService.getInstance().deleteSave(fileId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                dismissProgress();
                if (view != null) view.onSaveDeleted(fileId);
            }

            @Override
            public void onFailure(int i, String s) {
                dismissProgress();
                showToast(s);
            }
        });
    }

    public void reloadData() {
        Logger.info("load new Data");
        lastSaveId = null;
        loadPage(null);
    }

    public void loadMore() {
        Logger.info("load more data");
        loadPage(lastSaveId);
    }
}
