/*
 * Dialog that loads a captcha through CaptchaPresenter and shows it in either the rotate layout or
 * the word layout, depending on the type the server returns. Both layouts report submit, refresh
 * and close back to this dialog. The presenter reports load and check results through
 * CaptchaPresenterView. A non-empty token closes the dialog and goes to the ResultListener. A
 * failed check shows an error and loads a new captcha after 1500 ms.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.model.request.ClickWordRequest;
import app.util3.AppContext;
import app.util3.ScreenUtils;
import app.util3.ToastUtil;
import app.ui.mvp.BaseFragmentPresenter;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;

//验证码对话框
public class CaptchaDialog extends BaseFragmentPresenter<CaptchaPresenter> implements CaptchaPresenterView,
        CaptchaActionCallback {

    public interface ResultListener {
        void onResult(String token);
    }

    private LoadingView loadingView;
    /**
     * Main-thread handler used only for the delayed auto-refresh after a failed check.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ResultListener listener;

    private WordCaptchaLayout wordLayout;
    private ImageRotateVerifyLayout imageRotateLayout;

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("mpg_dialog_word_captcha");
    }

    @Override
    protected void onFirstShow() {
        loadCaptcha();
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "WordCaptchaDialog";
    }

    /**
     * Takes 84% of the screen width, capped at 320dp. A 1080px screen gives 907px, which is kept
     * if 320dp converts to 960px; a 1440px screen gives 1209px, which is capped to 960px.
     */
    private int calculateDialogWidth() {
        int dialogWidth = (int) (ScreenUtils.getScreenWidth(AppContext.get()) * 0.84);
        int dialogMaxWidth = ScreenUtils.dp2px(getActivity(), 320.0F);
        if (dialogWidth > dialogMaxWidth) {
            dialogWidth = dialogMaxWidth;
        }
        return dialogWidth;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void initViews() {
        wordLayout = (WordCaptchaLayout) ResourceUtil.findView(getView(), "word_layout");
        imageRotateLayout = (ImageRotateVerifyLayout) ResourceUtil.findView(getView(), "image_rotate_layout");
        loadingView = (LoadingView) ResourceUtil.findView(getView(), "loading_view");

        wordLayout.setActionCallback(this);
        imageRotateLayout.setActionCallback(this);

        int dialogWidth = calculateDialogWidth();
        setViewWidth(imageRotateLayout, dialogWidth);
        setViewWidth(wordLayout, dialogWidth);

        // The word image gets half the dialog width as its height, e.g. 907 by 453.
        wordLayout.setWordImageSize(dialogWidth, dialogWidth / 2);
    }

    private void setViewWidth(View view, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        // height 不需要写死
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    @Override
    protected CaptchaPresenter createPresenter() {
        return new CaptchaPresenter(this);
    }

    public void setResultListener(ResultListener resultListener) {
        this.listener = resultListener;
    }


    /**
     * Chooses the layout from the presenter's stored captcha, so before any captcha has loaded it
     * returns the word layout.
     */
    private CaptchaView currentView() {
        if (presenter.isRevolveMode()) {
            return imageRotateLayout;
        }
        return wordLayout;
    }

    @Override
    public void submit(String data) {
        // The full-dialog loading view stays up until the presenter calls hideStatus after the
        // check returns.
        loadingView.setVisibility(View.VISIBLE);
        submitCaptcha(data);
    }

    private void submitCaptcha(String data) {
        presenter.verifyCaptcha(data);
    }

    @Override
    public void showLoading() {
        // Before the first captcha arrives the whole dialog shows loadingView; on later reloads
        // only the active layout shows its own spinner.
        if (presenter.hasCaptcha()) {
            currentView().showLoading();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideStatus() {
        loadingView.setVisibility(View.GONE);
        currentView().hideLoading();
    }

    @Override
    public void onCaptchaLoaded(ClickWordRequest response, String failMessage) {
        // A null response means loading failed, so the server message is toasted and the dialog
        // closes.
        if (response != null) {
            if ("revolve".equals(response.type)) {
                showRotateCaptcha(response);
            } else {
                showWordCaptcha(response);
            }
        } else {
            ToastUtil.showDefault(failMessage);
            dismiss();
        }
    }

    private void showRotateCaptcha(ClickWordRequest response) {
        wordLayout.setVisibility(View.GONE);
        imageRotateLayout.setVisibility(View.VISIBLE);
        imageRotateLayout.showCaptcha(response);
    }

    private void showWordCaptcha(ClickWordRequest response) {
        wordLayout.setVisibility(View.VISIBLE);
        imageRotateLayout.setVisibility(View.GONE);
        wordLayout.showWordCaptcha(response);
    }

    @Override
    public void refresh() {
        resetView();
        loadCaptcha();
    }

    private void resetView() {
        currentView().reset();
    }

    private void loadCaptcha() {
        presenter.loadCaptcha();
    }

    @Override
    public void onCaptchaChecked(String token) {
        // An empty or null token, which the presenter also sends when the request fails, counts as
        // a failed check.
        if (!TextUtils.isEmpty(token)) {
            finishWithResult(token);
        } else {
            showCaptchaError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed refresh so it does not run after the dialog is destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void close() {
        dismiss();
    }

    private void finishWithResult(String token) {
        // Shows the success state and calls the optional listener before dismissing.
        currentView().showSuccess();
        if (listener != null) {
            listener.onResult(token);
        }
        dismiss();
    }

    private void showCaptchaError() {
        currentView().showError();
        // Clearing first keeps repeated failures from queuing more than one refresh.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 1500L);
    }
}
