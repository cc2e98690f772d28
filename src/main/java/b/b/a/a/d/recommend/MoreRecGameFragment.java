/*
 * Shows recommended games in a grid inside a parent page and leaves loading to
 * MoreRecGamePresenter. onCreate finds the parent host and reports the page shown, and
 * onCreateView builds the title bar, status view, load-more frame and adapter. onViewCreated then
 * starts the first refresh, which needs the adapter to exist already. Results come back through
 * showItems, either replacing the list or appending a page. The load-more footer asks the
 * presenter for the next page, and a tap on a cell reports the click and opens that game's detail
 * page.
 */
package b.b.a.a.d.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.meta.android.mpg.assistant.model.GameCard;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.DefaultLoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreListener;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OutScrollChangeListener;

import java.util.List;

import app.analytics.EventReporter;
import app.guide.CutGuideListener;
import app.util3.ActivityNavigator;
import app.util3.Logger;
import app.ui.mvp.BaseFragment;

public class MoreRecGameFragment extends BaseFragment<MoreRecGamePresenter> implements MoreRecGameView {

    /**
     * Parent page that is asked to close this page when the title's action button is pressed.
     */
    private CutGuideListener host;
    private GridView gridView;
    private LoadStatusView loadStatusView;
    private PtrClassicFrameLayout refreshLayout;
    private MoreRecGameAdapter adapter;
    private CommonTitleLayout titleLayout;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions outside the adapter's range, so getItem below is only called with
            // a valid index.
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            GameCard card = adapter.getItem(position);
            EventReporter.reportRecGameClick(String.valueOf(card.gameId));
            // A null package name is replaced by an empty string before the detail page is opened.
            ActivityNavigator.openGameDetail(getActivity(), card.gameId,
                    card.packageName == null ? "" : card.packageName,
                    9002);
        }
    };

    /**
     * Load-more is re-enabled on every call, and then the footer is told whether another page
     * exists.
     */
    private void setLoadMoreState(boolean hasMore) {
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.loadMoreComplete(hasMore);
        }
    }

    public static MoreRecGameFragment newInstance() {
        return new MoreRecGameFragment();
    }

    /**
     * With append true a page is added after the current items; a null page adds nothing, but the
     * footer state is still updated. With append false everything is replaced, except that a null
     * or empty first page shows the no-games message and returns before the footer state changes.
     */
    @Override
    public void showItems(List<GameCard> items, boolean hasMore, boolean append) {
        if (append) {
            if (items != null) {
                adapter.addData(items);
            }
        } else {
            if (items == null || items.isEmpty()) {
                showStatusMessage("暂无推荐游戏");
                return;
            }
            adapter.setData(items);
        }
        setLoadMoreState(hasMore);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment gives null when there is no parent fragment, and the instanceof check
        // then fails, leaving host null.
        if (getParentFragment() instanceof CutGuideListener) {
            host = (CutGuideListener) getParentFragment();
        }
        EventReporter.reportMoreRecShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId("mpg_common_grid_list"), container, false);
        root.setBackgroundResource(ResourceUtil.getDrawableId("mpg_shape_white_corner_14"));
        loadStatusView = root.findViewById(ResourceUtil.getId("loading_view"));
        titleLayout = root.findViewById(ResourceUtil.getId("title_layout"));
        titleLayout.setupLayout();
        titleLayout.setIvBackRes(ResourceUtil.getDrawableId("mpg_icon_back_arrow"));

        // Retry and reload both restart from the first page through presenter.refresh, which also
        // resets the paging cursor.
        bindStatusView(loadStatusView, new LoadStatusView.OnActionCallBack() {
            @Override
            public void onRetry() {
                presenter.refresh();
            }

            @Override
            public void onReload() {
                presenter.refresh();
            }
        });
        titleLayout.setTitle(ResourceUtil.getString("mpg_more_recommend"));
        titleLayout.setActionCallback(new CommonTitleLayout.ActionCallback() {
            @Override
            public void onBackClick() {
            }

            @Override
            public void onActionClick() {
                // The close request goes only to the parent host; without one, the button does
                // nothing.
                if (host != null) {
                    host.closePage(5);
                }
            }
        });

        refreshLayout = root.findViewById(ResourceUtil.getId("pc_frame"));
        refreshLayout.setFooterView(new DefaultLoadMoreFooter());
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps a pull-down from starting a refresh, so this frame is used
                // only for its load-more footer.
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The presenter answers through showItems with append set to true.
                presenter.loadMore();
            }
        });
        refreshLayout.setOnOutScrollChangeListener(new OutScrollChangeListener() {
            @Override
            public void onScrolled() {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.debug("onScrollStateChange: " + scrollState);
                // Skips the Glide calls once the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                // Glide requests for this fragment pause while the grid flings and resume once it
                // is idle, so images are not fetched for cells that scroll past quickly; a touch
                // scroll changes nothing.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Glide.with(MoreRecGameFragment.this).pauseRequests();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (Glide.with(MoreRecGameFragment.this).isPaused()) {
                            Glide.with(MoreRecGameFragment.this).resumeRequests();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;

                }
            }
        });

        gridView = (GridView) root.findViewById(ResourceUtil.getId("list_view"));
        // Created with an empty list; it stays empty until the first showItems call.
        adapter = new MoreRecGameAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so adapter and refreshLayout are set before a result can reach
        // showItems.
        this.presenter.refresh();
    }

    @Override
    public String getPageName() {
        return "MoreRecGameFragment";
    }

    @Override
    protected MoreRecGamePresenter createPresenter() {
        return new MoreRecGamePresenter(this);
    }
}
