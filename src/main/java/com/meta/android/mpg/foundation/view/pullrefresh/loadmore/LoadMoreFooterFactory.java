package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.View;

/**
 * 加载更多底部视图的约定。
 */
public class LoadMoreFooterFactory {

    /**
     * Adds a footer inflated from a layout to the list and returns it.
     */
    public interface FooterAdder {

        View createFooter(int layoutId);
    }

    public interface Footer {

        /**
         * Creates the footer view through the adder; a click on it asks for the next page.
         */
        void init(FooterAdder adder, View.OnClickListener onClickListener);

        void showNormal();

        void showLoading();

        void showNoMore();
    }
}
