/*
 * Uses the platform clear icon as the right compound drawable and clears the text when a released
 * touch lands on it. Text changes and focus changes both run updateClearIcon, so the icon follows
 * both, while the left, top and bottom drawables are kept. If the icon cannot be loaded,
 * updateClearIcon never sets it and the field behaves as a plain EditText.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除图标，点击图标清空文字。
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // Square icon at 1.2 times the text size in px, e.g. 40px text gives 48px;
            // setCompoundDrawables needs these bounds set beforehand.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state; with no focus yet, the icon stays hidden.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable; the others are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked; the right drawable is non-null only while the icon is shown,
        // so clearDrawable is non-null below.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area is the icon width just inside the right padding, at any height: width
            // 600, padding 20, icon 48 gives x from 532.
            int iconStart = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= iconStart) {
                setText("");
                // Consuming the release keeps EditText from also handling it as an ordinary tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
