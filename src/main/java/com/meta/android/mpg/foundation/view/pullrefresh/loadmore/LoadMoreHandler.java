package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.View;

/**
 * 给某种列表加上加载更多的底部视图与滚动监听。
 */
public interface LoadMoreHandler {

    /**
     * Lets the footer add its view to the list; returns whether a footer is supported.
     */
    boolean setupFooter(View contentView, LoadMoreFooterFactory.Footer footer, View.OnClickListener onClickListener);

    void setScrollCallback(View contentView, LoadMoreCallback callback);

    void addFooter();

    void removeFooter();
}
