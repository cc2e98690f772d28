/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view. setCornerRadius rounds
 * all four corners and setTopCornerRadius rounds only the top two. Both write the same radius and
 * mode, so the later call wins, and a radius of 0 or less draws without clipping.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按圆角裁剪绘制内容，可只圆上方两个角。
 */
public class RoundImageView extends ImageView {

    private int cornerRadius;
    private boolean topOnly;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        topOnly = false;
        invalidate();
    }

    public void setTopCornerRadius(int radius) {
        cornerRadius = radius;
        topOnly = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        float r = cornerRadius;
        // Radii are x/y pairs clockwise from top-left, so the first four values cover the top
        // corners and the last four the bottom ones; topOnly sets the bottom pairs to 0.
        float b = topOnly ? 0 : r;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, new float[]{r, r, r, r, b, b, b, b}, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from affecting anything drawn on this canvas
        // after the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
