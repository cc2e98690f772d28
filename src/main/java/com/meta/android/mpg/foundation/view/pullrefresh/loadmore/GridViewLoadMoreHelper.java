/*
 * Attaches a load-more footer to a GridViewWithHeaderAndFooter and reports when the user reaches
 * the last item. setupFooter must run first, because it stores the grid in the field that
 * addFooter and removeFooter use. The footer type calls back through FooterAdder to inflate its
 * layout, which is recorded as footerView and added to the grid. setScrollCallback installs two
 * listeners that each call onScrollToBottom when the last item is visible: one when scrolling
 * settles, one when an item is selected.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class GridViewLoadMoreHelper implements LoadMoreHandler {
    private GridViewWithHeaderAndFooter gridView;
    private View footerView;

    @Override
    public void removeFooter() {
        // Removes only when a footer is attached and one was inflated; gridView is still null
        // until setupFooter has run, so calling this earlier throws.
        if (gridView.getFooterViewCount() > 0 && footerView != null) {
            gridView.removeFooterView(footerView);
        }
    }

    @Override
    public void addFooter() {
        // Adds only when no footer is attached, so repeated calls never stack the same footer
        // twice.
        if (gridView.getFooterViewCount() <= 0 && footerView != null) {
            gridView.addFooterView(footerView);
        }
    }

    @Override
    public void setScrollCallback(View view, LoadMoreCallback callback) {
        // Casts into a local that shadows the field and leaves the gridView field unchanged, so
        // this does not replace setupFooter.
        GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) view;

        gridView.setOnScrollListener(new ScrollListener(callback));
        gridView.setOnItemSelectedListener(new ItemSelectedListener(callback));
    }

    @Override
    public boolean setupFooter(View view, LoadMoreFooterFactory.Footer footerType, View.OnClickListener onClickListener) {
        gridView = (GridViewWithHeaderAndFooter) view;

        // Read before the footer is added so the same adapter can be set again afterwards.
        ListAdapter adapter = gridView.getAdapter();

        boolean support = false;
        if (footerType != null) {
            support = true;
            final Context appContext = gridView.getContext().getApplicationContext();
            footerType.init(new LoadMoreFooterFactory.FooterAdder() {

                @Override
                public View createFooter(int layoutID) {
                    // The grid is passed as parent only for layout params; with attach false,
                    // appendFooter does the attaching.
                    View view = LayoutInflater.from(appContext).inflate(layoutID, gridView, false);
                    footerView = view;
                    appendFooter(view);
                    return view;
                }

                // The parameter shadows the field, so views added only through this method are not
                // recorded in footerView and are ignored by addFooter and removeFooter.
                public View appendFooter(View footerView) {
                    gridView.addFooterView(footerView);
                    return footerView;
                }
            }, onClickListener);
            if (adapter != null) {
                gridView.setAdapter(adapter);
            }
        }

        // True only when a footer type was given.
        return support;
    }

    private static class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private LoadMoreCallback callback;

        public ItemSelectedListener(LoadMoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The last item is visible when the last visible position is one less than the count,
            // e.g. 20 items with position 19 showing.
            if (parent.getLastVisiblePosition() + 1 == parent.getCount()) {
                if (callback != null) {
                    callback.onScrollToBottom();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private static class ScrollListener implements AbsListView.OnScrollListener {

        private LoadMoreCallback callback;

        public ScrollListener(LoadMoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Every state change is forwarded before the bottom check.
            if (callback != null) {
                callback.onStateChanged(view, scrollState);
            }

            // Only the idle state counts, so the bottom is reported once scrolling stops, not
            // while the grid is moving.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() + 1 == view.getCount()) {
                if (callback != null) {
                    callback.onScrollToBottom();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
