/*
 * Builds a title bar in code inside a FrameLayout: a back icon at the start, a single-line title
 * in the centre, and a right icon with a progress circle placed over the same end. Clicks on both
 * icons go to one ActionCallback held by the host, and nothing happens while it is null. The
 * constructor builds the children, so setters can be called right away; showLoading and
 * hideLoading only change the progress circle's visibility and the right icon's alpha and enabled
 * state.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 通用标题栏：左侧返回、居中标题、右侧按钮（加载时换成进度圈）。
 */
public class CommonTitleLayout extends FrameLayout {

    /**
     * One listener serves both icons; clicks are ignored until it is set.
     */
    public interface ActionCallback {

        /**
         * The right button was clicked.
         */
        void onActionClick();

        /**
         * The back icon was clicked.
         */
        void onBackClick();
    }

    private ImageView backView;
    private TextView titleView;
    private ImageView rightView;
    private ProgressBar progressBar;
    private ActionCallback actionCallback;

    public CommonTitleLayout(Context context) {
        this(context, null);
    }

    public CommonTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    /**
     * Builds the children once; later calls do nothing.
     */
    public void setupLayout() {
        // titleView marks that the children exist, so a second call does not add them again.
        if (titleView != null) {
            return;
        }
        Context context = getContext();
        // 40dp square slots for both icons.
        int size = dp(40);
        backView = new ImageView(context);
        backView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backView.setPadding(dp(10), dp(10), dp(10), dp(10));
        // Looked up by name in the app package; an unknown name gives 0 and leaves the icon empty
        // instead of failing.
        int backRes = ResourceUtil.getDrawableId("mpg_icon_back_arrow");
        if (backRes != 0) {
            backView.setImageResource(backRes);
        }
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onBackClick();
                }
            }
        });
        addView(backView, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Margins equal to the icon slots keep a long, ellipsized title clear of both icons.
        titleParams.leftMargin = size;
        titleParams.rightMargin = size;
        addView(titleView, titleParams);

        rightView = new ImageView(context);
        rightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightView.setPadding(dp(10), dp(10), dp(10), dp(10));
        // Hidden until setRightBtn supplies an image.
        rightView.setVisibility(GONE);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onActionClick();
                }
            }
        });
        addView(rightView, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));

        // Added last, so FrameLayout draws it above the right icon it covers.
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(dp(20), dp(20), Gravity.END | Gravity.CENTER_VERTICAL);
        // A 20dp circle with a 10dp end margin sits centred in the 40dp right slot: (40 - 20) / 2
        // = 10.
        progressParams.rightMargin = dp(10);
        addView(progressBar, progressParams);
    }

    /**
     * Truncates to whole pixels: 10dp at density 2.75 gives 27px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the right button with this drawable.
     */
    public void setRightBtn(int resId) {
        // Both sets the image and makes the button visible.
        rightView.setImageResource(resId);
        rightView.setVisibility(VISIBLE);
    }

    public void setIvBackRes(int resId) {
        backView.setImageResource(resId);
    }

    public void setBackBtnVisible(boolean visible) {
        // GONE frees the slot, but the title margins stay, so the title remains centred.
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * The right button gives way to a progress circle until hideLoading.
     */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        // Disabled so the now-transparent button cannot receive clicks.
        rightView.setEnabled(false);
        // Alpha 0 instead of GONE keeps the button in layout under the circle.
        rightView.setAlpha(0f);
    }

    /**
     * Restores alpha and enabled state only; a right button never shown by setRightBtn stays GONE.
     */
    public void hideLoading() {
        progressBar.setVisibility(GONE);
        rightView.setEnabled(true);
        rightView.setAlpha(1f);
    }
}
