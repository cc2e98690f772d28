/*
 * Builds a horizontal tip bar for the save list in code. It holds a text that fills the spare
 * width and a fixed-size bold button to its right, both drawn in TEXT_COLOR over a left-to-right
 * gradient background. The constructor creates both children, so setTipsText and setActionButton
 * can be called at any time after construction.
 */
package com.meta.android.mpg.cloud.save.internal.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util3.DrawableUtil;
import app.util3.ScreenUtils;

/**
 * 描述：存档列表的会员提示
 */
public class MpgGameSaveListMemberTipsView extends LinearLayout {

    public static final int TEXT_COLOR = Color.parseColor("#A05600");
    private TextView tipsText;
    private TextView actionButton;

    public MpgGameSaveListMemberTipsView(Context context) {
        super(context);

        initView(context);

    }

    public void initView(Context context) {
        setOrientation(HORIZONTAL);
        // Sets MATCH_PARENT width and WRAP_CONTENT height; the parent may replace these params
        // when it adds the view.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);

        int padding1 = ScreenUtils.dpToPx(context, 8);
        int padding2 = ScreenUtils.dpToPx(context, 6);
        // Left padding is 8dp; top, right and bottom padding are 6dp.
        setPadding(padding1, padding2, padding2, padding2);

        setBackground(DrawableUtil.gradientRect(ScreenUtils.dpToPx(context, 8), new int[]{0xFFFFE8AD, 0xFFFFF0CF}, GradientDrawable.Orientation.LEFT_RIGHT));

        tipsText = new TextView(context);
        // Width 0 with weight 1 gives the text all the width the button and its margin leave, so
        // long tips wrap instead of pushing the button off the bar.
        LinearLayout.LayoutParams tipsLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        tipsText.setLayoutParams(tipsLp);
        tipsText.setTextSize(10);
        tipsText.setTextColor(TEXT_COLOR);

        actionButton = new TextView(context);
        // The button is fixed at 56 by 24 dp, with a 14dp gap from the text.
        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 56), ScreenUtils.dpToPx(context, 24));
        actionLp.leftMargin = ScreenUtils.dpToPx(context, 14);
        actionButton.setLayoutParams(actionLp);
        actionButton.setTextSize(10);
        actionButton.setTextColor(TEXT_COLOR);
        actionButton.setTypeface(null, Typeface.BOLD);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackground(DrawableUtil.roundedRect(ScreenUtils.dpToPx(context, 12), Color.parseColor("#FDD27A")));

        // The order of the addView calls puts the text on the left and the button on the right.
        addView(tipsText);
        addView(actionButton);

    }

    /**
     * Replaces any earlier text and listener; passing a null listener leaves no click handler to
     * run.
     */
    public void setActionButton(String text, View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setOnClickListener(listener);
    }

    public void setTipsText(CharSequence text) {
        tipsText.setText(text);
    }

}
