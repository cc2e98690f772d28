/*
 * Display calls a presenter can make on its host: toasts, the progress dialog, and loading, empty
 * or error states.
 */
package app.ui.mvp;

/**
 * Function：通用的V层方法
 */
public interface LoadView {

    void showToast(String msg);

    void showEmpty();

    void showLoading();

    void hideStatus();

    void showProgress(String msg);

    void showError(String msg);
    /**
     * 关闭加载进度。
     */
    void dismissProgress();

}
