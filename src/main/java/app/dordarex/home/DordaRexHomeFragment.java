/*
 * Shows the home grid of cut-out assets, with an asset total in the title, a guide entry, a create
 * button and an empty-state overlay when nothing is available. A presenter made by createPresenter
 * fetches pages and calls back into showAssets, appendAssets, showAssetCount and the loading
 * methods. Load-more requests from the list footer go to the presenter, and event code 5004 from
 * the event bus restarts from the first page. Taps on the guide or on an asset are passed to the
 * parent fragment as page codes 2 and 3, when that parent implements CutGuideListener.
 */
package app.dordarex.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.click.ClickListener;
import app.ui.mvp.BaseFragment;
import app.util3.ImageLoader;

import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.dialog.DialogManager;
import app.guide.CutGuideListener;
import app.purchase.PurchaseManager;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.DefaultLoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreListener;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetTriple;

import java.util.List;

public class DordaRexHomeFragment extends BaseFragment<DordaRexHomePresenter> implements DordaRexHomeView, EventListener {

    private ImageView guideView;
    private ListView eggList;
    private TextView createButton;
    private LinearLayout emptyContainer;
    private ImageView logoView1;
    private ImageView logoView2;
    private ImageView logoView3;
    private ImageView emptyView;
    private TextView titleView;

    private AssetGridAdapter adapter;
    private LoadingView loadingView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Set in onCreate only when the parent fragment implements CutGuideListener. When it is null,
     * guide and asset taps are still tracked but open nothing.
     */
    private CutGuideListener pageHost;

    // Keeps the placeholder list from scrolling while the empty state is shown.
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch, so the list cannot scroll under the empty
            // overlay.
            return true;
        }
    };

    public static DordaRexHomeFragment newInstance() {
        return new DordaRexHomeFragment();
    }

    @Override
    protected DordaRexHomePresenter createPresenter() {
        return new DordaRexHomePresenterImpl(this);
    }

    @Override
    public void showAssets(List<CutOutAssetTriple> assets, boolean isEmpty, boolean hasMore) {
        // The adapter is created in setupList, which runs before the first refresh. Data that
        // arrives without an adapter is dropped, but the footer and empty state are still updated.
        if (adapter != null) {
            adapter.setData(assets);
        }
        setRefreshComplete(hasMore);

        // isEmpty is true when the presenter sent placeholder rows. The touch blocker and overlay
        // are both cleared on the next non-empty result.
        if (isEmpty) {
            eggList.setOnTouchListener(touchBlocker);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            eggList.setOnTouchListener(null);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void appendAssets(List<CutOutAssetTriple> assets, boolean success, boolean hasMore) {
        if (success) {
            if (adapter != null) {
                adapter.addData(assets);
            }
            setRefreshComplete(hasMore);
        } else {
            setRefreshComplete(false);
        }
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
    public void showAssetCount(int count) {
        if (titleView != null) {
            // Negative totals are shown as zero; for example, -3 formats as 0.
            titleView.setText(ResourceUtil.getFormattedString("mpg_ai_cut_asset_count_format", Math.max(0, count)));
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // getParentFragment is null for a fragment attached directly to an activity, which fails
        // the instanceof check and leaves pageHost null.
        if (getParentFragment() instanceof CutGuideListener) {
            pageHost = (CutGuideListener) getParentFragment();
        }
        EventReporter.trackModelShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Event 5004 triggers a full reload; see onEvent.
        EventBus.getInstance().register(5004, this);
        View root = inflater.inflate(ResourceUtil.getLayoutId("mpg_ai_cut_fragment_home"), container, false);
        guideView = (ImageView) ResourceUtil.findView(root, "iv_guide");
        logoView1 = (ImageView) ResourceUtil.findView(root, "iv_logo_1");
        logoView2 = (ImageView) ResourceUtil.findView(root, "iv_logo_2");
        logoView3 = (ImageView) ResourceUtil.findView(root, "iv_logo_3");
        emptyView = (ImageView) ResourceUtil.findView(root, "iv_empty");
        titleView = (TextView) ResourceUtil.findView(root, "tv_title");
        eggList = (ListView) ResourceUtil.findView(root, "lv_egg_home");
        createButton = (TextView) ResourceUtil.findView(root, "tv_create");
        emptyContainer = (LinearLayout) ResourceUtil.findView(root, "ll_parent_empty");
        loadingView = (LoadingView) ResourceUtil.findView(root, "loading_view");
        refreshLayout = (PtrClassicFrameLayout) root.findViewById(ResourceUtil.getViewId("pc_frame"));

        return root;
    }

    @Override
    public void onDestroy() {
        // Unregisters the code registered in onCreateView, so the bus stops calling this fragment
        // after it is destroyed.
        EventBus.getInstance().unregister(5004, this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixed images for the three logos and the empty-state picture, loaded once per created
        // view.
        ImageLoader.load(logoView1, "https://cdn.example/online/3XobquTc5Awh1703570411954.png", 0, null, null, null);
        ImageLoader.load(logoView2, "https://cdn.example/online/wXCPwftYPmKa1703570458182.png", 0, null, null, null);
        ImageLoader.load(logoView3, "https://cdn.example/online/VgxMpWDMjWQa1703570482960.png", 0, null, null, null);
        ImageLoader.load(emptyView, "https://cdn.example/online/lQwrlDUALhwr1703570371457.png", 0, null, null, null);

        // Order matters here. Listeners and the adapter must exist before refresh, because its
        // results go straight into the adapter and the footer.
        bindClickListeners();
        setupList();
        this.presenter.refresh();
    }

    private void bindClickListeners() {
        guideView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.trackNewGuideEnterClick();
                if (pageHost != null) {
                    // Page code 2 is handed to the parent with no arguments.
                    pageHost.openPage(2, null);
                }
            }
        });
        createButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.trackMakeClick();
                openCreatePage();
            }
        });
    }

    private void openCreatePage() {
        // close runs even if the activity is finishing; only the dialog waits for a live
        // activity.
        PurchaseManager.getInstance().close();
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogManager.getInstance().show(getActivity());
        }
    }

    private void setupList() {
        refreshLayout.setFooterView(new DefaultLoadMoreFooter());
        refreshLayout.setPtrHandler(new com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means pull-to-refresh never starts, so onRefreshBegin stays
                // empty and only the load-more footer triggers requests.
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The presenter keeps the page index, so this asks for the page after the last one
                // loaded.
                presenter.loadMore();
            }
        });

        adapter = new AssetGridAdapter(getActivity());
        eggList.setAdapter(adapter);
        adapter.setSelectListener(new AssetGridAdapter.AssetSelectListener() {
            @Override
            public void onAssetSelected(CutOutAssetInfo assetInfo) {
                EventReporter.trackModelClick();
                if (pageHost != null) {
                    Bundle pageArgs = new Bundle();
                    // The tapped asset travels to page code 3 as a serializable under the key
                    // egg_asset_info.
                    pageArgs.putSerializable("egg_asset_info", assetInfo);
                    pageHost.openPage(3, pageArgs);
                }
            }
        });
    }

    private void setRefreshComplete(boolean hasMore) {
        if (refreshLayout != null) {
            // Load-more is re-enabled on every completion, and loadMoreComplete then receives
            // whether more pages are expected.
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.loadMoreComplete(hasMore);
        }
    }

    @Override
    public void onEvent(Event arg0) {
        // A null event or any other code is ignored.
        if (arg0 != null && arg0.getCode() == 5004) {
            presenter.refresh();
        }
    }

    @Override
    public String getPageName() {
        return "DordaRexHomeFragment";
    }
}
