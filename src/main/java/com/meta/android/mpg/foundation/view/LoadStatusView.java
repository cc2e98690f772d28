/*
 * Builds a status view in code with two centred panels and shows one at a time: a spinner with a
 * loading label, or a message panel with a rounded orange action button. showLoading hides the
 * message panel. showEmpty, showError and showMessage(String) all go through the private
 * showMessage, which sets the text and the button label, records whether the state is an error,
 * and swaps the panels. The button's click reads that recorded flag to choose between onRetry and
 * onReload, so the latest show call decides which callback fires.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面加载状态：加载中、空数据（或一段提示）、加载失败。空数据与失败各有一个按钮，
 * 点击后交给 OnActionCallBack。
 */
public class LoadStatusView extends FrameLayout {

    public interface OnActionCallBack {

        /**
         * The button of the error state was clicked.
         */
        void onRetry();

        /**
         * The button of the empty state was clicked.
         */
        void onReload();
    }

    private final LinearLayout loadingLayout;
    private final LinearLayout messageLayout;
    private final TextView messageText;
    private final TextView actionButton;
    /**
     * Set only by the private showMessage: true after showError, false after showEmpty or
     * showMessage(String). It starts false, and showLoading leaves it unchanged.
     */
    private boolean errorState;
    /**
     * May stay null; button clicks are then ignored.
     */
    private OnActionCallBack onActionCallBack;

    public LoadStatusView(Context context) {
        this(context, null);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A clickable frame consumes touches that land on it, so views behind the status view do
        // not receive them.
        setClickable(true);
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(new ProgressBar(context));
        loadingLayout.addView(createText(context, "加载中..."), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Both panels are centred on top of each other at their wrapped size; only their
        // visibility decides which one is seen.
        addView(loadingLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setGravity(Gravity.CENTER);
        messageText = createText(context, "");
        messageLayout.addView(messageText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        actionButton = createText(context, "");
        actionButton.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FF7222"));
        background.setCornerRadius(dp(16));
        actionButton.setBackground(background);
        actionButton.setPadding(dp(24), dp(6), dp(24), dp(6));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(12);
        messageLayout.addView(actionButton, buttonParams);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback turns the click into a no-op rather than a crash.
                if (onActionCallBack == null) {
                    return;
                }
                if (errorState) {
                    onActionCallBack.onRetry();
                } else {
                    onActionCallBack.onReload();
                }
            }
        });
        addView(messageLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts in the loading state, so the empty message panel with its blank button is never
        // shown before a show call.
        showLoading();
    }

    private TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Converts density-independent pixels to pixels for this view's display, truncating the
     * fraction; e.g. 16 dp at density 2.0 gives 32 px, and 6 dp at 1.5 gives 9 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnActionCallBack(OnActionCallBack onActionCallBack) {
        this.onActionCallBack = onActionCallBack;
    }

    public void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        messageLayout.setVisibility(GONE);
    }

    public void showEmpty() {
        showMessage("暂无数据", "刷新", false);
    }

    public void showError() {
        showMessage("网络请求失败，请检查网络", "重试", true);
    }

    /**
     * The empty state with the caller's text in place of the default one.
     */
    public void showMessage(String msg) {
        showMessage(msg, "刷新", false);
    }

    private void showMessage(String msg, String action, boolean error) {
        // The flag is stored before the panel becomes visible, so the button can never be clicked
        // while it still holds the previous state.
        errorState = error;
        messageText.setText(msg);
        actionButton.setText(action);
        loadingLayout.setVisibility(GONE);
        messageLayout.setVisibility(VISIBLE);
    }
}
