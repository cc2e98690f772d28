/*
 * Base presenter that holds its LoadView and passes progress, toast and status calls on to it.
 * Every forwarder returns silently once the view is null, which onDestroy ensures, so asynchronous
 * results that arrive late make no view calls.
 */
package app.ui.mvp;

/**
 * Function：P基类
 */
public class BasePresenter<T extends LoadView> implements MvpView {

    protected T view;

    public BasePresenter(T view){
        this.view = view;
    }

    /**
     * Empty hook; hosts trigger it through StatusViewPresenter.start after attaching the
     * presenter.
     */
    @Override
    public void onReady() {
    }

    protected void dismissProgress() {
        if (view == null) return;
        view.dismissProgress();
    }

    protected void showProgress(String msg) {
        if (view == null) return;
        view.showProgress(msg);
    }

    protected void showToast(String msg) {
        if (view == null) return;
        view.showToast(msg);
    }

    protected void hideStatus() {
        if (view == null) return;
        view.hideStatus();
    }

    protected void showEmpty(){
        if (view == null) return;
        view.showEmpty();
    }

    protected void showError(String msg) {
        if (view == null) return;
        view.showError(msg);
    }

    protected void showLoading() {
        if (view == null) return;
        view.showLoading();
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view = null;
        }
    }
}
