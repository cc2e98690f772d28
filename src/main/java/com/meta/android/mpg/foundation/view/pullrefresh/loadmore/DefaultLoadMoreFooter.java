/*
 * A load-more footer inflated through the adder from a named layout, with a progress view and a
 * text line. It moves between three states: a clickable prompt, loading, and no more. Only the
 * normal state attaches the click listener, so taps during loading or after the end do nothing.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 默认的加载更多底部视图：一个进度条和一行文字。
 */
public class DefaultLoadMoreFooter implements LoadMoreFooterFactory.Footer {

    private View footerView;
    private View progressView;
    private TextView textView;
    private View.OnClickListener onClickListener;

    @Override
    public void init(LoadMoreFooterFactory.FooterAdder adder, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        footerView = adder.createFooter(ResourceUtil.getLayoutId("mpg_load_more_default_footer"));
        progressView = footerView.findViewById(ResourceUtil.getId("pb_load_more"));
        textView = footerView.findViewById(ResourceUtil.getId("tv_load_more"));
        showNormal();
    }

    @Override
    public void showNormal() {
        update(false, "点击加载更多", onClickListener);
    }

    @Override
    public void showLoading() {
        update(true, "正在加载...", null);
    }

    @Override
    public void showNoMore() {
        update(false, "没有更多了", null);
    }

    private void update(boolean loading, String text, View.OnClickListener listener) {
        // Calls before init are ignored, since no view exists yet.
        if (footerView == null) {
            return;
        }
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        textView.setText(text);
        footerView.setOnClickListener(listener);
        // setOnClickListener makes the view clickable even when given null, so this resets
        // clickability to match the listener.
        footerView.setClickable(listener != null);
    }
}
