/*
 * Receives a list's scroll-state changes and the moment it comes to rest at its end.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.widget.AbsListView;

/**
 * 列表滚到底部与滚动状态变化的回调，由 LoadMoreHandler 发出。
 */
public interface LoadMoreCallback {

    void onScrollToBottom();

    void onStateChanged(AbsListView view, int scrollState);
}
