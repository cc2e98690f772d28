/*
 * Word-click captcha layout that shows the captcha image in a WordImageView, with a prompt naming
 * the words to click in order. WordImageView reports the selection as a string, which is submitted
 * through the CaptchaActionCallback. Close and refresh clicks go through the same callback.
 * Loading, error and success states are shown through the bottom title's text and color.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.BitmapCache;
import app.model.request.ClickWordRequest;
import app.util3.ScreenUtils;
import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.captcha.WordImageView;

public class WordCaptchaLayout extends LinearLayout implements CaptchaView {
    private WordImageView wordView;
    private TextView bottomTitle;
    private ProgressBar progressBar;

    private TextView deleteView;
    private ImageView refreshView;

    /**
     * Set by CaptchaDialog; every listener checks it for null before calling it.
     */
    private CaptchaActionCallback actionCallback;

    public WordCaptchaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setPadding(0, 0, 0, ScreenUtils.dp2px(getContext(), 10.0F));
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // The inflated children are attached to this view, so the lookups below search them.
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout("mpg_layout_word_captcha"), this);

        deleteView = findViewById(ResourceUtil.getId("tv_delete"));
        refreshView = findViewById(ResourceUtil.getId("tv_refresh"));
        progressBar = findViewById(ResourceUtil.getId("rl_pb_word"));
        FrameLayout flWordCaptcha = findViewById(ResourceUtil.getId("fl_container"));
        wordView = findViewById(ResourceUtil.getId("wordView"));
        bottomTitle = findViewById(ResourceUtil.getId("bottomTitle"));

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
        wordView.setWordListener(new WordImageView.WordListener() {
            @Override
            public void onWordsSelected(String str) {
                if (actionCallback != null) {
                    actionCallback.submit(str);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // Refresh is hidden while loading so it cannot be pressed again until hideLoading restores
        // it.
        refreshView.setVisibility(View.GONE);
        bottomTitle.setTextColor(Color.BLACK);
        bottomTitle.setText("数据加载中......");
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        bottomTitle.setText("验证失败");
        bottomTitle.setTextColor(Color.RED);
        // The dialog loads a new captcha 1500 ms after this, so the failed state is temporary.
        wordView.onVerifyFailed();
    }

    /**
     * The dialog passes its width, and half of that as the height, as the image size.
     */
    public void setWordImageSize(int src_width, int src_height) {
        wordView.setImageSize(src_width, src_height);
    }

    public void showWordCaptcha(ClickWordRequest data) {
        // Any missing piece leaves the layout as it was; an image that fails to decode leaves the
        // word view without a new bitmap.
        if (data != null && data.image != null && data.param != null && data.param.words != null) {
            int length = data.param.words.size();
            StringBuilder builder = new StringBuilder();
            // Joins the words with commas, e.g. A, B and C become "A,B,C", with no trailing comma.
            for (int i = 0; i < length; i++) {
                builder.append(data.param.words.get(i));
                if (i < length - 1) {
                    builder.append(",");
                }
            }
            wordView.setVisibility(VISIBLE);
            wordView.setWordCount(length);
            bottomTitle.setText("请依次点击【" + builder + "】");
            bottomTitle.setTextColor(Color.BLACK);
            Bitmap bitmap = BitmapCache.decodeBitmap(data.image);
            if (bitmap != null) {
                wordView.setUp(bitmap);
            }
        }
    }

    @Override
    public void reset() {
        // Only the word image is reset; the bottom title keeps its last text until the next
        // loading or captcha display.
        wordView.reset();
    }

    @Override
    public void showSuccess() {
        bottomTitle.setText("验证成功");
        bottomTitle.setTextColor(Color.GREEN);
        // Called by the dialog just before it dismisses on a valid token.
        wordView.onVerifySuccess();
    }

    public void setActionCallback(CaptchaActionCallback captchaActionCallback) {
        this.actionCallback = captchaActionCallback;
    }
}
