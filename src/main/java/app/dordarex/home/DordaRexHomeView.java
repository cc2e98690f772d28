/*
 * Callbacks the presenter uses to fill the home grid: replace the rows, append a page's rows, and
 * show the asset total.
 */
package app.dordarex.home;

import app.ui.mvp.LoadView;

import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetTriple;

import java.util.List;

public interface DordaRexHomeView extends LoadView {
    void showAssets(List<CutOutAssetTriple> assets, boolean isEmpty, boolean hasMore);

    void appendAssets(List<CutOutAssetTriple> assets, boolean success, boolean hasMore);

    void showAssetCount(int count);
}
