/*
 * Callback with one method, onLoadMore, that takes no arguments and returns nothing.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

public interface LoadMoreListener {
    void onLoadMore();
}
