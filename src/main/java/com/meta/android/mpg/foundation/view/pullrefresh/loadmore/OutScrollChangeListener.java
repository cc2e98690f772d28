package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.widget.AbsListView;

/**
 * 列表滚动状态的外部监听。
 */
public interface OutScrollChangeListener {

    void onScrollStateChanged(AbsListView view, int scrollState);

    /**
     * Called while the frame is pulled and its content moves.
     */
    void onScrolled();
}
