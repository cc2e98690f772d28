/*
 * Shows the player's message list and turns user actions into presenter calls. MessagePresenter
 * loads pages and hands them back through showMessages, which replaces the list on a first page
 * and appends on later ones, then tells the load-more footer whether another page may follow.
 * Pull-to-refresh is switched off. Besides the first load, new data comes only from the title bar
 * refresh button, the status view's retry and reload, and the load-more footer. Tapping a row
 * marks it read and opens its content either through the parent fragment or in a web activity.
 */
package b.b.a.a.d.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.DefaultLoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreListener;
import com.meta.android.mpg.web.MpgWebActivity;
import app.ui.mvp.BaseFragment;
import app.analytics.EventReporter;
import app.guide.CutGuideListener;

import java.util.List;

public class MessageFragment extends BaseFragment<MessagePresenter> implements MessageView {

    /**
     * The parent fragment when it implements CutGuideListener, otherwise null; pages are opened
     * and closed through it by number.
     */
    private CutGuideListener host;
    private ListView listView;
    private CommonTitleLayout titleLayout;
    private MessageListAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    private LoadStatusView loadStatusView;
    /**
     * Row width taken from the arguments and passed to the adapter for title measuring; it stays 0
     * if no arguments were given.
     */
    private int listWidth;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the adapter's rows are ignored.
            if (position >= 0 && position < adapter.getCount()) {
                PlayerMessage item = adapter.getItem(position);
                // The read flag is set on the in-memory item and the list is redrawn at once, so
                // the row turns gray before the presenter records it.
                item.read = 1;
                adapter.notifyDataSetChanged();
                presenter.markRead(getActivity(), item);
                EventReporter.reportMessageItemClick(String.valueOf(item.msgConfigId));
                // Messages without a link open host page 4 with their content and title in a
                // bundle; those with a link open the web activity with the link plus the same
                // text.
                if (TextUtils.isEmpty(item.linkUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_CONTENT", item.content);
                    bundle.putString("EXTRA_TITLE", item.title);
                    host.openPage(4, bundle);
                } else {
                    MpgWebActivity.startWithContent(getActivity(), item.linkUrl, item.content, item.title);
                }
            }

        }
    };

    public static MessageFragment newInstance(int listWidth) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so onCreate can read it back after the fragment is created.
        bundle.putInt("KEY_WIDTH_LIST", listWidth);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setLoadMoreEnabled(boolean enable) {
        if (refreshLayout != null) {
            // Load-more is always switched on. Whether another page may exist is passed to
            // loadMoreComplete.
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.loadMoreComplete(enable);
        }
    }

    @Override
    public void showMessages(List<PlayerMessage> messages, boolean append) {
        int size = messages == null ? 0 : messages.size();
        // A full page of 20 or more means another page may exist: 20 items gives true, while 7
        // items or a null list gives false.
        boolean hasMore = size >= 20;
        if (append) {
            if (messages != null) {
                adapter.addData(messages);
            }
        } else {
            // An empty first page puts the empty text in the status view and returns early, so the
            // load-more state is left as it was.
            if (messages == null || messages.isEmpty()) {
                showStatusMessage(ResourceUtil.getString("mpg_empty_message"));
                return;
            } else {
                adapter.setData(messages);
            }
        }
        setLoadMoreEnabled(hasMore);
    }

    @Override
    public void showTitleLoading() {
        titleLayout.showLoading();
    }

    @Override
    public void hideLoading() {
        titleLayout.hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.listWidth = getArguments().getInt("KEY_WIDTH_LIST");
        }
        if (getParentFragment() instanceof CutGuideListener) {
            host = (CutGuideListener) getParentFragment();
        }
        EventReporter.reportMessageListShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId("mpg_common_list"), container, false);
        view.setBackgroundResource(ResourceUtil.getDrawableId("mpg_shape_white_corner_10"));

        loadStatusView = (LoadStatusView) view.findViewById(ResourceUtil.getViewId("loading_view"));
        titleLayout = (CommonTitleLayout) view.findViewById(ResourceUtil.getViewId("title_layout"));
        // Retry and reload both restart from page one with the full-page loading state.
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
        titleLayout.setTitle(ResourceUtil.getString("mpg_message_center"));
        titleLayout.setRightBtn(ResourceUtil.getDrawableId("mpg_icon_refresh"));
        titleLayout.setActionCallback(new CommonTitleLayout.ActionCallback() {
            @Override
            public void onActionClick() {
                EventReporter.reportMessageRefreshClick();
                // forceRefresh may also ask the repository to refresh, at most once every five
                // minutes, before loading page one.
                presenter.forceRefresh();
            }

            @Override
            public void onBackClick() {
                if (host != null) {
                    host.closePage(3);
                }
            }
        });
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(ResourceUtil.getViewId("pc_frame"));
        refreshLayout.setFooterView(new DefaultLoadMoreFooter());
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps pull-down refresh from starting, which is why
                // onRefreshBegin above is empty.
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        listView = (ListView) view.findViewById(ResourceUtil.getViewId("list_view"));
        // The adapter must exist before any item click, since the click listener reads it.
        adapter = new MessageListAdapter(getActivity(), listWidth);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only after the views exist, because its results update the
        // title, status and list views.
        presenter.refresh();
    }

    @Override
    public String getPageName() {
        return "MessageFragment";
    }

    @Override
    protected MessagePresenter createPresenter() {
        return new MessagePresenter(this);
    }
}
