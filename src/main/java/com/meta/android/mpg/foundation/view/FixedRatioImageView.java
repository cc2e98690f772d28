/*
 * Lets RoundImageView measure first, then recomputes one side from the other. setRatio stores the
 * ratio and requests layout, so a change applies on the next measure.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 固定宽高比的图片：默认由宽度算出高度；baseOnHeight 为 true 时由高度算出宽度。
 */
public class FixedRatioImageView extends RoundImageView {

    private int ratioWidth;
    private int ratioHeight;
    private boolean baseOnHeight;

    public FixedRatioImageView(Context context) {
        super(context);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(int width, int height) {
        setRatio(width, height, false);
    }

    public void setRatio(int width, int height, boolean baseOnHeight) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        this.baseOnHeight = baseOnHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both parts start at 0, so until setRatio gets positive values the parent's measurement
        // stands.
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return;
        }
        if (baseOnHeight) {
            int height = getMeasuredHeight();
            // Width follows height: 200 px at 3:4 gives 200 * 3 / 4 = 150; the result is not
            // checked against the width spec.
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        } else {
            int width = getMeasuredWidth();
            // Integer math truncates: width 333 at 16:9 gives 333 * 9 / 16 = 187.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
