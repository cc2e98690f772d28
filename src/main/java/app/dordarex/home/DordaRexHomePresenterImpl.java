/*
 * Loads cut-out assets from the repository in pages of 21 and feeds them to the home view as rows
 * of three. refresh restarts at page 1 and shows placeholder rows when the result is empty or the
 * request fails. loadMore requests the next page and appends it. pageIndex is shared by both and
 * only advances on a non-null successful result, so a failed page is requested again on the next
 * load-more.
 */
package app.dordarex.home;

import app.ui.mvp.BasePresenter;

import dordarex.CutOutRepository;

import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetListResult;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetTriple;

import java.util.ArrayList;
import java.util.List;

public class DordaRexHomePresenterImpl extends BasePresenter<DordaRexHomeView> implements DordaRexHomePresenter {
    /**
     * Next page to request. refresh resets it to 1 and each successful response moves it on, so
     * after a refresh loadMore asks for page 2.
     */
    private int pageIndex = 1;

    public DordaRexHomePresenterImpl(DordaRexHomeView view) {
        super(view);
    }

    // Splits the assets into rows of up to three items.
    private List<CutOutAssetTriple> groupAssets(List<CutOutAssetInfo> assets) {
        List<CutOutAssetTriple> result = new ArrayList<>();
        int size = assets == null ? 0 : assets.size();
        if (size > 0) {
            // Example: 7 assets give pairCount 2 and remainder 1, so the rows are [0,1,2], [3,4,5]
            // and a last row holding only asset 6. A null or empty list gives no rows.
            int pairCount = size / 3;
            int remainder = size % 3;

            for (int i = 0; i < pairCount; i++) {
                CutOutAssetTriple triple = new CutOutAssetTriple();
                triple.first = assets.get(i * 3);
                triple.second = assets.get(i * 3 + 1);
                triple.third = assets.get(i * 3 + 2);
                result.add(triple);
            }

            if (remainder == 1) {
                CutOutAssetTriple triple = new CutOutAssetTriple();
                triple.first = assets.get(size - 1);
                result.add(triple);
            } else if (remainder == 2) {
                CutOutAssetTriple triple = new CutOutAssetTriple();
                triple.first = assets.get(size - 2);
                triple.second = assets.get(size - 1);
                result.add(triple);
            }
        }
        return result;
    }

    // Placeholder rows shown behind the empty state.
    private List<CutOutAssetTriple> createEmptyItems() {
        List<CutOutAssetTriple> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            items.add(new CutOutAssetTriple());
        }
        return items;
    }

    @Override
    public void refresh() {
        showLoading();
        pageIndex = 1;
        CutOutRepository.getInstance().listAssets(pageIndex, 21, new ResultCallback<CutOutAssetListResult>() {
            @Override
            public void onSuccess(CutOutAssetListResult data) {
                hideStatus();
                // A null result still hides loading but leaves the view and pageIndex unchanged.
                if (data != null) {
                    pageIndex++;
                    if (view != null) {
                        view.showAssetCount(data.total);
                        int realCount = data.assets == null ? 0 : data.assets.size();
                        List<CutOutAssetTriple> onlyAssets = groupAssets(data.assets);
                        boolean isEmpty = (onlyAssets == null || onlyAssets.isEmpty());
                        List<CutOutAssetTriple> displayItems = isEmpty ? createEmptyItems() : onlyAssets;
                        // hasMore counts raw assets, not rows. 21 assets fill seven rows and allow
                        // another page, while 20 assets give six full rows plus one row of two and
                        // stop.
                        view.showAssets(displayItems, isEmpty, realCount >= 21);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideStatus();
                if (view != null) {
                    view.showAssetCount(0);
                    view.showAssets(createEmptyItems(), true, false);
                }
            }
        });
    }

    @Override
    public void loadMore() {
        // Unlike refresh, no loading indicator is shown for a next-page request.
        CutOutRepository.getInstance().listAssets(pageIndex, 21, new ResultCallback<CutOutAssetListResult>() {
            @Override
            public void onSuccess(CutOutAssetListResult data) {
                if (data != null) {
                    pageIndex++;
                    if (view != null) {
                        int realCount = data.assets == null ? 0 : data.assets.size();
                        List<CutOutAssetTriple> onlyAssets = groupAssets(data.assets);
                        view.appendAssets(onlyAssets, true, realCount >= 21);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (view != null) {
                    // An empty list with success set to false makes the view stop load-more.
                    view.appendAssets(new ArrayList<CutOutAssetTriple>(), false, false);
                }
            }
        });
    }
}
