/*
 * Builds a settings sheet for a cloud save in code. A cancel button is pinned to the bottom, and
 * above it a white rounded container holds the rename and delete buttons, split by a divider. Each
 * button, and a tap on the sheet itself, reports to the single SettingItemListener set through
 * setOnSettingItemClickListener; clicks before a listener is set do nothing.
 */
package com.meta.android.mpg.cloud.save.internal.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util3.DrawableUtil;
import app.util3.ScreenUtils;

/**
 * 描述： 云存档设置的根布局
 * <p>
 * 1. 最底部是一个取消按钮， 再上面是重命名+删除按钮
 */
public class MpgSettingView extends RelativeLayout {
    private static final int TEXT_COLOR = Color.parseColor("#E6000000");
    /**
     * The only receiver of button events; setting a new one replaces the old one.
     */
    private SettingItemListener listener;

    public MpgSettingView(Context context) {
        super(context);

        init(context);

    }

    /**
     * Gives each button a generated id so RelativeLayout rules can refer to it. When the parent is
     * a LinearLayout, it converts the RelativeLayout params created here on addView, keeping width
     * and height.
     */
    private TextView addButton(Context context, String text, int height, int textColor, ViewGroup parent) {
        TextView button = new TextView(context);
        button.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        button.setLayoutParams(layoutParams);
        button.setText(text);
        button.setTextSize(12);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);

        parent.addView(button);
        return button;
    }

    /**
     * Adds a 1dp line between the rename and delete buttons.
     */
    private void addDivider(Context context, LinearLayout parent) {
        View divider = new View(context);
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 1)));
        divider.setBackgroundColor(Color.parseColor("#eeeeee"));
        parent.addView(divider);
    }

    public void init(Context context) {
        int padding1 = ScreenUtils.dpToPx(context, 7);
        int padding2 = ScreenUtils.dpToPx(context, 12);
        int buttonHeight = ScreenUtils.dpToPx(context, 40);
        // Padding is 7dp on the sides, 12dp at the bottom and none at the top.
        setPadding(padding1, 0, padding1, padding2);

        setBackground(DrawableUtil.roundedRect(ScreenUtils.dpToPx(context, 10), Color.parseColor("#cc000000")));

        GradientDrawable topDrawable = DrawableUtil.roundedRect(ScreenUtils.dpToPx(context, 10), Color.parseColor("#ffffff"));

        // 取消按钮
        TextView cancelBtn = addButton(context, "取消", buttonHeight, TEXT_COLOR, this);
        // The cast holds because cancelBtn was added to this RelativeLayout with RelativeLayout
        // params; setting them again applies the margins and the bottom rule.
        LayoutParams cancelLp = (LayoutParams) cancelBtn.getLayoutParams();
        cancelLp.topMargin = padding1;
        cancelLp.bottomMargin = padding2;
        cancelLp.addRule(ALIGN_PARENT_BOTTOM);
        cancelBtn.setLayoutParams(cancelLp);
        cancelBtn.setBackground(topDrawable);

        // 第一个容器
        LinearLayout topLayout = new LinearLayout(context);
        LayoutParams topLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Depends on cancelBtn's generated id; without that id, the rule could not anchor the
        // container above the cancel button.
        topLp.addRule(ABOVE, cancelBtn.getId());
        topLayout.setLayoutParams(topLp);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        // Uses a new drawable instead of topDrawable, because one Drawable keeps a single set of
        // bounds and the two views differ in size.
        topLayout.setBackground(DrawableUtil.roundedRect(ScreenUtils.dpToPx(context, 10), Color.parseColor("#ffffff")));
        addView(topLayout);

        // renameBtn
        TextView renameBtn = addButton(context, "重命名", buttonHeight, TEXT_COLOR, topLayout);
        addDivider(context, topLayout);
        // deleteBtn
        TextView deleteBtn = addButton(context, "删除", buttonHeight, TEXT_COLOR, topLayout);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        renameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRename();
                }
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        // A tap on the sheet outside the buttons counts as cancel; the buttons handle their own
        // clicks, so those clicks do not reach this handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }

    public void setOnSettingItemClickListener(SettingItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three actions; onCancel fires from both the cancel button and the sheet
     * background.
     */
    public interface SettingItemListener {
        void onRename();

        void onCancel();

        void onDelete();
    }
}
