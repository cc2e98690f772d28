/*
 * A PtrFrameLayout whose header is a grey, centred, padded TextView, attached once inflation
 * finishes. It overrides onPullStateChanged to change the label as the frame reports pull, release
 * and refreshing.
 */
package com.meta.android.mpg.foundation.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带文字头部的下拉刷新容器。
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView headerText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        headerText.setPadding(0, padding, 0, padding);
        // Sets the starting label; the text view is attached as the header only in
        // onFinishInflate.
        onPullStateChanged(STATE_PULL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so the first of those stays the content.
        setHeaderView(headerText);
    }

    @Override
    protected void onPullStateChanged(int state) {
        // headerText is still null if this runs during superclass construction, before the field
        // is assigned.
        if (headerText == null) {
            return;
        }
        if (state == STATE_REFRESHING) {
            headerText.setText("正在刷新...");
        } else if (state == STATE_RELEASE) {
            headerText.setText("松开刷新");
        } else {
            headerText.setText("下拉刷新");
        }
    }
}
