/*
 * Loads recommended games page by page and passes each page to the view. refresh resets the cursor
 * and asks for the first page; loadMore asks for the page after the last item received. Both go
 * through requestPage, whose callbacks carry the same loadMoreAction flag to the view so that it
 * knows whether to replace or append.
 */
package b.b.a.a.d.recommend;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameCard;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.gamelist.GameListRepository;
import app.util3.NetworkUtils;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.LoadView;
import app.ui.mvp.MvpView;

public class MoreRecGamePresenter extends BasePresenter<MoreRecGameView> implements MvpView {

    /**
     * Offset of the last card received, -1 before the first page. For example, a page of 20 whose
     * last card has offset 57 makes the next request start from 57.
     */
    private int lastCursor = -1;
    private GameListRepository pageTracker;

    public MoreRecGamePresenter(MoreRecGameView view) {
        super(view);
        pageTracker = new GameListRepository();
    }

    /**
     * A failed load-more delivers an empty page with hasMore false, which stops the footer. A
     * failed refresh shows the empty state when the network is up and the error message when it is
     * down.
     */
    private void handleLoadError(boolean loadMoreAction, String errorMessage) {
        if (loadMoreAction) {
            showToast("加载更多数据失败");
            deliverItems(new ArrayList<GameCard>(), false, true);
        } else if (NetworkUtils.isNetworkAvailable()) {
            showEmpty();
        } else {
            showError(errorMessage);
        }
    }

    private void deliverItems(List<GameCard> cards, boolean hasMore,
            boolean loadMoreAction) {
        // Read once into a local so that the null check and the call use the same reference.
        LoadView currentView = view;
        if (currentView != null) {
            ((MoreRecGameView) currentView).showItems(cards, hasMore, loadMoreAction);
        }
    }

    private void requestPage(final boolean loadMoreAction) {
        pageTracker.loadGames(lastCursor, 20, new ResultCallback<PageResult<GameCard>>() {
            @Override
            public void onSuccess(PageResult<GameCard> data) {
                hideStatus();
                if (data != null) {
                    List<GameCard> list = data.dataList;
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    int size = list.size();
                    if (size > 0) {
                        // An empty page leaves the cursor where it was.
                        lastCursor = list.get(size - 1).offset;
                    }
                    // data.end true marks the last page, so hasMore is its negation.
                    deliverItems(list, !data.end, loadMoreAction);
                } else {
                    deliverItems(new ArrayList<GameCard>(), false, loadMoreAction);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                hideStatus();
                handleLoadError(loadMoreAction, msg);
            }
        });
    }

    public void refresh() {
        showLoading();
        lastCursor = -1;
        requestPage(false);
    }

    public void loadMore() {
        requestPage(true);
    }
}
