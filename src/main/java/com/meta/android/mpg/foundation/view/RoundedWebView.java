/*
 * Clips a WebView's whole draw pass, background and scrollbars included, to a rectangle with one
 * radius for both top corners and another for both bottom corners. When both radii are 0 or less
 * it draws without clipping. If only one radius is positive, the other pair of corners stays
 * square.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角 WebView：上方与下方两个角各有自己的圆角半径，按此裁剪绘制。
 */
public class RoundedWebView extends WebView {

    private int topRadius;
    private int bottomRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedWebView(Context context) {
        super(context);
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 0 leaves those corners square.
     */
    public void setRadius(int topRadius, int bottomRadius) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (topRadius <= 0 && bottomRadius <= 0) {
            super.draw(canvas);
            return;
        }
        float t = topRadius;
        float b = bottomRadius;
        // The canvas is translated by the scroll offset, so the visible area starts there.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        // Radius pairs run clockwise from top-left, so t fills both top corners and b both bottom
        // ones; e.g. setRadius(20, 0) rounds only the top.
        clipPath.addRoundRect(rect, new float[]{t, t, t, t, b, b, b, b}, Path.Direction.CW);
        // Restoring to the saved count keeps the clip off whatever the parent draws on this canvas
        // afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
