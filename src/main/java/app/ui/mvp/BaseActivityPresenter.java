package app.ui.mvp;

import android.app.Activity;

import app.popup.BasePopup;

/**
 * Function：弹窗基类，绑定P层
 */
public abstract class BaseActivityPresenter<T extends MvpView> extends BasePopup implements LoadView {

    /**
     * Built in the constructor, so unlike the fragment hosts it is never null after construction.
     */
    private StatusViewPresenter presenter;

    protected T view;

    /**
     * start() is never called here; only the destroy notification reaches the attached object.
     */
    public BaseActivityPresenter(Activity activity) {
        super(activity);
        presenter = new StatusViewPresenter(activity);
        // Calls the abstract createPresenter from the constructor, before subclass field
        // initializers have run.
        initPresenter();
    }

    @Override
    public void showToast(String msg) {
        if (presenter != null) {
            presenter.showToast(msg);
        }
    }



    protected abstract T createPresenter();

    /**
     * 绑定P层
     */
    public void initPresenter() {
        this.view = createPresenter();
        if (presenter != null){
            presenter.attachView(view);
        }
    }

    @Override
    public void showEmpty() {
        if(presenter != null){
            presenter.showEmpty();
        }
    }

    @Override
    public void showLoading() {
        if(presenter != null){
            presenter.showLoading();
        }
    }

    @Override
    public void hideStatus() {
        if(presenter != null){
            presenter.hideStatus();
        }
    }

    @Override
    public void showProgress(String msg) {
        if (presenter != null) {
            presenter.showProgress(msg);
        }
    }

    @Override
    public void showError(String msg) {
        if (presenter != null) {
            presenter.showError(msg);
        }
    }

    @Override
    public void dismissProgress() {
        if (presenter != null) {
            presenter.dismissProgress();
        }
    }

    @Override
    protected void onHostDestroyed() {
        if (presenter != null) {
            // Release happens when the host is destroyed, before the base popup's own teardown.
            presenter.release();
        }
        super.onHostDestroyed();
    }
}
