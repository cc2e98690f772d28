/*
 * Lets the user drag the content down to reveal a header and start a refresh, and asks for more
 * data when a list inside the content reaches its end. Touches go to the children until a downward
 * move past the touch slop comes while canPull allows it. From then the frame takes the gesture
 * and moves the content by half the finger's travel, with the header riding just above it. A
 * release at or past the header's height sets refreshing, holds the header open and calls the
 * PtrHandler until refreshComplete. Load-more flags gate loadMore, which both the footer click and
 * the scroll-to-bottom callback call.
 */
package com.meta.android.mpg.foundation.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.DefaultLoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.GridViewLoadMoreHelper;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.GridViewWithHeaderAndFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.ListViewLoadMoreHelper;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreCallback;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreFooterFactory;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreListener;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OutScrollChangeListener;

/**
 * 下拉刷新与加载更多的容器。第一个（非头部）子视图是内容；内容或其中的列表滚到顶部时，
 * 若 PtrHandler 允许，下拉超过头部高度松手即开始刷新。加载更多在列表滚到底部或点击底部视图时触发。
 */
public class PtrFrameLayout extends FrameLayout {

    /**
     * Values passed to onPullStateChanged for subclasses to compare against.
     */
    protected static final int STATE_PULL = 0;
    protected static final int STATE_RELEASE = 1;
    protected static final int STATE_REFRESHING = 2;

    private View headerView;
    /**
     * Found on first lookup and never cleared, so children added or removed later do not change
     * it.
     */
    private View contentView;
    private PtrHandler ptrHandler;

    private LoadMoreFooterFactory.Footer footer;
    private LoadMoreHandler loadMoreHandler;
    private LoadMoreListener onLoadMoreListener;
    private OutScrollChangeListener outScrollChangeListener;
    private boolean loadMoreEnable;
    /**
     * True from loadMore until loadMoreComplete; further requests are dropped meanwhile.
     */
    private boolean loadingMore;
    /**
     * Starts true; loadMoreComplete(false) stops loading until a later loadMoreComplete(true).
     */
    private boolean hasMore = true;

    /**
     * True from a release past the header until refreshComplete; blocks new pulls and load-more.
     */
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Current downward translation of the content in px. The header sits at offset minus its
     * height, so it is fully shown when offset equals that height.
     */
    private int offset;
    private final int touchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Places the header above the content, hidden until the frame is pulled.
     */
    protected void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // moveTo(0) places the new header at minus its own height, above the content. Before
        // layout its measured height may still be 0, which onLayout corrects.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(0);
    }

    public View getContentView() {
        if (contentView == null) {
            // Takes the first child in child order that is not the header.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setFooterView(LoadMoreFooterFactory.Footer footer) {
        this.footer = footer;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setOnOutScrollChangeListener(OutScrollChangeListener listener) {
        this.outScrollChangeListener = listener;
    }

    /**
     * The first call with true adds the footer and the scroll watch to the list in the content.
     */
    public void setLoadMoreEnable(boolean enable) {
        // A repeated call with the same value does nothing, including a second true.
        if (loadMoreEnable == enable) {
            return;
        }
        loadMoreEnable = enable;
        if (!enable) {
            // Disabling only removes the footer; the scroll watch stays, and loadMore checks
            // loadMoreEnable, so reaching the bottom does nothing while disabled.
            if (loadMoreHandler != null) {
                loadMoreHandler.removeFooter();
            }
            return;
        }
        if (loadMoreHandler != null) {
            loadMoreHandler.addFooter();
            return;
        }
        AbsListView listView = findListView(getContentView());
        // With no list in the content the flag is still true and nothing is attached. A later true
        // call then stops at the equality check, so the content must hold its list before
        // enabling.
        if (listView == null) {
            return;
        }
        if (footer == null) {
            footer = new DefaultLoadMoreFooter();
        }
        // Only the grid subclass gets the grid helper; any other AbsListView gets the list helper.
        loadMoreHandler = listView instanceof GridViewWithHeaderAndFooter
                ? new GridViewLoadMoreHelper() : new ListViewLoadMoreHelper();
        loadMoreHandler.setupFooter(listView, footer, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        loadMoreHandler.setScrollCallback(listView, new LoadMoreCallback() {
            @Override
            public void onScrollToBottom() {
                loadMore();
            }

            @Override
            public void onStateChanged(AbsListView view, int scrollState) {
                if (outScrollChangeListener != null) {
                    outScrollChangeListener.onScrollStateChanged(view, scrollState);
                }
            }
        });
    }

    /**
     * Ends a load-more; with hasMore false the footer says there is nothing more and scrolling to
     * the bottom no longer loads.
     */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        // The footer is updated even when no load-more was running.
        if (footer != null) {
            if (hasMore) {
                footer.showNormal();
            } else {
                footer.showNoMore();
            }
        }
    }

    private void loadMore() {
        // A load-more is not started while disabled, already loading, after the last page, or
        // during a refresh.
        if (!loadMoreEnable || loadingMore || !hasMore || refreshing) {
            return;
        }
        // The flag is set before the listener runs, so a nested call from the listener returns
        // early.
        loadingMore = true;
        if (footer != null) {
            footer.showLoading();
        }
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        // The content jumps back directly through setTranslationY, without animation.
        moveTo(0);
    }

    /**
     * Told when the pull passes or drops below the header height, and when refreshing starts.
     */
    protected void onPullStateChanged(int state) {
    }

    /**
     * Depth-first search in child order; returns the first AbsListView found, or null.
     */
    private static AbsListView findListView(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int headerHeight() {
        // 0 with no header or before measuring, which also blocks a refresh on release.
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private boolean canPull() {
        View content = getContentView();
        if (refreshing || ptrHandler == null || content == null) {
            return false;
        }
        AbsListView listView = findListView(content);
        // Uses the list's own scroll if there is one, else the content's; any room to scroll up
        // means the drag should scroll the content instead.
        View scrolling = listView != null ? listView : content;
        if (scrolling.canScrollVertically(-1)) {
            return false;
        }
        // The handler has the final say, after the built-in checks pass.
        return ptrHandler.checkCanDoRefresh(this, content, headerView);
    }

    private void moveTo(int newOffset) {
        int oldOffset = offset;
        offset = newOffset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset - headerHeight());
        }
        // The listener hears only real changes of offset.
        if (oldOffset != newOffset && outScrollChangeListener != null) {
            outScrollChangeListener.onScrolled();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header's measured height may change with layout, so its position is recomputed from
        // the current offset.
        if (headerView != null) {
            headerView.setTranslationY(offset - headerHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop, measured from the DOWN, starts a drag. Once
                // dragging, returning true takes the rest of the gesture from the children, which
                // get ACTION_CANCEL.
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    onPullStateChanged(STATE_PULL);
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drag, touches that reach the frame get default handling.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the content lags the finger; e.g. 300 px of travel
                // moves it 150 px, and moving above the DOWN point clamps to 0.
                int newOffset = (int) Math.max(0, (ev.getY() - downY) / 2);
                boolean wasPast = offset >= headerHeight();
                moveTo(newOffset);
                boolean past = offset >= headerHeight();
                // Reports only crossings of the header height, in either direction, not every
                // move.
                if (wasPast != past) {
                    onPullStateChanged(past ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A refresh needs a real release, a measured header, and an offset at or past it;
                // CANCEL never refreshes. E.g. a 120 px header needs 240 px of finger travel.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight() > 0 && offset >= headerHeight()) {
                    refreshing = true;
                    // Snaps to exactly the header height, so the header stays fully shown while
                    // refreshing.
                    moveTo(headerHeight());
                    onPullStateChanged(STATE_REFRESHING);
                    // Called after refreshing is set, so pulls and load-more started from the
                    // handler are blocked.
                    ptrHandler.onRefreshBegin(this);
                } else {
                    moveTo(0);
                }
                return true;
            default:
                // Any other action during a drag, such as a second pointer, is consumed.
                return true;
        }
    }
}
