/*
 * Callbacks a presenter uses to drive the save list screen: member header info, a full page, an
 * appended page, the empty state, and a deletion.
 */
package cloud.telvonor.ui;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.cloud.save.internal.data.model.CloudSaveFile;
import com.meta.android.mpg.cloud.save.internal.data.model.MemberExpireInfo;

import java.util.List;

public interface SaveListView extends LoadView {
    void showSaveInfo(MemberExpireInfo saveInfo, boolean hasRole);
    void onSaveDeleted(String fileId);
    void showSaves(List<CloudSaveFile> list, boolean hasMore);
    void appendSaves(List<CloudSaveFile> list, boolean hasMore);
    void showNoSaves();
}
