/*
 * Rotate-style captcha layout: the user turns an image with a SeekBar, and the resulting angle is
 * submitted when the drag ends. While a captcha loads, the refresh icon spins on an endlessly
 * repeating animator that hideLoading or detaching cancels. Close and refresh clicks, and the
 * submitted angle, go to the CaptchaActionCallback set by the host.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.BitmapCache;
import app.model.request.ClickWordRequest;
import app.util3.ScreenUtils;
import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class ImageRotateVerifyLayout extends LinearLayout implements CaptchaView {
    private TextView deleteView;
    private ImageView refreshView;
    private SeekBar seekBar;
    private ImageView rotateImage;
    private TextView errorPrompt;
    /**
     * Repeats without end once started, so it must be canceled to stop.
     */
    private ValueAnimator rotateAnimator;

    private CaptchaActionCallback actionCallback;

    public ImageRotateVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Resets the refresh icon, not the captcha image.
     */
    private void resetRotation() {
        refreshView.setRotation(0);
    }

    private void rotateImage(int value) {
        // The pivot is reset on every call so the image turns about its current center.
        rotateImage.setPivotX(rotateImage.getWidth() / 2);
        rotateImage.setPivotY(rotateImage.getHeight() / 2);
        rotateImage.setRotation(value);
    }

    private void initViews() {
        setPadding(0, 0, 0, ScreenUtils.dp2px(getContext(), 10.0F));
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout("mpg_layout_image_rotate_captcha_verify"), this);

        deleteView = findViewById(ResourceUtil.getId("tv_delete"));
        refreshView = findViewById(ResourceUtil.getId("tv_refresh"));
        seekBar = findViewById(ResourceUtil.getId("search_bar"));
        rotateImage = findViewById(ResourceUtil.getId("iv_rotate_image"));
        errorPrompt = findViewById(ResourceUtil.getId("tv_error_prompt"));

        deleteView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (actionCallback != null) {
                    actionCallback.close();
                }
            }
        });
        refreshView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (actionCallback != null) {
                    actionCallback.refresh();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scales progress as a share of 100 to degrees using integer division: 25 gives 90
                // and 33 gives 118.
                int max = 360;
                int current = progress * max / 100;
                rotateImage(current);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int max = 360;
                // Submits one angle per drag, then disables the bar so no further answer is sent
                // until showCaptcha enables it again.
                int current = seekBar.getProgress() * max / 100;
                if (actionCallback != null) {
                    actionCallback.submit(String.valueOf(current));
                }
                seekBar.setEnabled(false);
            }
        });
    }

    @Override
    public void showLoading() {
        errorPrompt.setVisibility(View.GONE);
        // Canceling the previous animator first keeps only one spinner running.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        resetRotation();
        rotateAnimator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The pivot is recomputed on each frame so the icon spins about its center at its
                // current size.
                refreshView.setPivotX(refreshView.getWidth() / 2);
                refreshView.setPivotY(refreshView.getHeight() / 2);
                float value = (float) animation.getAnimatedValue();
                refreshView.setRotation(value);
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetRotation();
            }
        });
        rotateAnimator.start();
    }

    @Override
    public void hideLoading() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        // Rotation is reset even when no animation was running.
        resetRotation();
    }

    @Override
    public void showError() {
        showErrorMessage("验证失败");
    }

    @Override
    public void showSuccess() {

    }

    @Override
    public void reset() {
        errorPrompt.setVisibility(GONE);
        // setProgress(0) below also turns the image back through the change listener, and the bar
        // stays disabled until a new captcha is shown.
        rotateImage.setRotation(0);
        rotateImage.setImageResource(0);
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
    }

    public void showCaptcha(ClickWordRequest data) {
        errorPrompt.setVisibility(GONE);
        rotateImage.setRotation(0);
        seekBar.setEnabled(true);
        seekBar.setProgress(0);
        // Missing data, or an image that fails to decode, leaves the current image in place.
        if (data != null && data.param != null && data.param.revolveImage != null) {
            Bitmap bitmap = BitmapCache.decodeBitmap(data.param.revolveImage);
            if (bitmap != null) {
                rotateImage.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Clears the image and shows the message, falling back to the default text when the message is
     * null or empty.
     */
    public void showErrorMessage(String message) {
        rotateImage.setImageResource(0);
        errorPrompt.setVisibility(VISIBLE);
        errorPrompt.setText(TextUtils.isEmpty(message) ? "验证失败" : message);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless spinner when the view leaves the window.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Set by CaptchaDialog in initViews; every click handler checks it for null before calling it.
     */
    public void setActionCallback(CaptchaActionCallback callback) {
        this.actionCallback = callback;
    }
}
