/*
 * A ScrollView that caps its own height by rewriting the height measure spec before normal
 * measuring, so content taller than the cap scrolls inside a box no higher than it.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可限制最大高度的 ScrollView：内容超过最大高度时在其中滚动。
 */
public class MgsScrollView extends ScrollView {

    private int maxHeight;

    public MgsScrollView(Context context) {
        super(context);
    }

    public MgsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MgsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 0 or less means no limit.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified spec, or one larger than the cap, becomes AT_MOST maxHeight; a
            // smaller spec is kept. E.g. cap 400 with EXACTLY 600 becomes AT_MOST 400, while
            // AT_MOST 300 stays.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
