/*
 * Callbacks the detail presenter needs from its page, beyond the loading-state methods.
 */
package app.dordarex.detail;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;

public interface CutOutDetailView extends LoadView {

    void share(CutOutAssetInfo shareData);

    void onDeleteSuccess();
}
