/*
 * Callbacks the presenter uses to close the result page and start sharing.
 */
package app.dordarex.taskquery;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;

public interface TaskQueryView extends LoadView {

    void onResultFinished();

    void share(CutOutAssetInfo assetInfo);
}
