/*
 * Adds a load-more footer to a ListView and reports to a callback when scrolling reaches the end.
 * setupFooter stores the list and lets the footer type inflate its view through an adder that also
 * remembers that view. addFooter and removeFooter then re-attach or detach that same view, and
 * both do nothing until setupFooter has succeeded. setScrollCallback works on any AbsListView,
 * with or without a footer.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表的加载更多：ListView 加底部视图；其他 AbsListView 只监听滚到底部。
 */
public class ListViewLoadMoreHelper implements LoadMoreHandler {
    private ListView listView;
    private View footerView;

    @Override
    public boolean setupFooter(View view, LoadMoreFooterFactory.Footer footerType, View.OnClickListener onClickListener) {
        // Only a ListView can take a footer view, so false tells the caller that no footer is
        // supported for this list.
        if (!(view instanceof ListView) || footerType == null) {
            return false;
        }
        listView = (ListView) view;
        final Context appContext = listView.getContext().getApplicationContext();
        footerType.init(new LoadMoreFooterFactory.FooterAdder() {
            @Override
            public View createFooter(int layoutId) {
                // attachToRoot is false: the list supplies layout params, and addFooterView on the
                // next lines does the attaching.
                View footer = LayoutInflater.from(appContext).inflate(layoutId, listView, false);
                footerView = footer;
                listView.addFooterView(footer);
                return footer;
            }
        }, onClickListener);
        return true;
    }

    @Override
    public void setScrollCallback(View view, final LoadMoreCallback callback) {
        ((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (callback == null) {
                    return;
                }
                callback.onStateChanged(view, scrollState);
                // The end is reached when scrolling stops and the last visible position is the
                // final one; for example, with a count of 20, last visible 19 fires it. getCount
                // includes any footer, so the footer itself must come into view.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 == view.getCount()) {
                    callback.onScrollToBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void addFooter() {
        // The footer count check keeps the same view from being added twice.
        if (listView != null && footerView != null && listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void removeFooter() {
        if (listView != null && footerView != null && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }
}
