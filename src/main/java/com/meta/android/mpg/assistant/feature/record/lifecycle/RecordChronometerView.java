/*
 * Builds a horizontal, rounded dark bar in code, holding a small red square followed by white
 * timer text. init() creates both children, and setChronometerText() only changes the text view.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util3.ScreenUtils;

public class RecordChronometerView extends LinearLayout {

    private TextView timeView;

    public RecordChronometerView(Context context) {
        this(context, null);
    }

    public RecordChronometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 创建背景drawable
     */
    private ShapeDrawable createBackground() {

        // Eight equal values set the x and y radius of all four corners. At 50dp they exceed half
        // the default 29dp overlay height, which gives fully rounded ends.
        float w = ScreenUtils.dp2px(getContext(), 50);
        float r = w;
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#333333"));

        return drawable;
    }

    private View createIcon(Context context) {
        ImageView view = new ImageView(context);
        int d = ScreenUtils.dp2px(context, 11);
        // Fixed 11dp square; the colour comes from its background, with no image set.
        view.setLayoutParams(new LayoutParams(d, d));
        view.setBackgroundColor(Color.parseColor("#d4430c"));
        return view;
    }

    private TextView createTimeText(Context context) {
        TextView view = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8dp gap between the icon and the time text.
        layoutParams.leftMargin = ScreenUtils.dp2px(context, 8);
        view.setLayoutParams(layoutParams);
        view.setTextColor(Color.WHITE);

        return view;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackground(createBackground());
        setGravity(Gravity.CENTER);
        addView(createIcon(context));
        timeView = createTimeText(context);
        addView(timeView);
    }

    public void setChronometerText(String text) {
        // timeView is created in init(), which the constructor always calls.
        if (timeView != null) {
            timeView.setText(text);
        }
    }
}
