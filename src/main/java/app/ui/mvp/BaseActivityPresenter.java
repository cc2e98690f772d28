/*
 * Base class for popups that own a presenter and pass every LoadView call to a StatusViewPresenter
 * built for the host activity. The constructor builds the status presenter first, then creates the
 * subclass's presenter and registers it there. When the host is destroyed, the status presenter is
 * released before the popup's own teardown runs, which notifies the registered presenter.
 */
package app.ui.mvp;

import android.app.Activity;

import app.popup.BasePopup;

/**
 * Function：弹窗基类，绑定P层
 */
public abstract class BaseActivityPresenter<T extends MvpView> extends BasePopup implements LoadView {

    private StatusViewPresenter statusPresenter;

    protected T presenter;

    public BaseActivityPresenter(Activity activity) {
        super(activity);
        // Must be set before initPresenter runs, because initPresenter attaches the new presenter
        // to it. Since createPresenter is called from this constructor, the subclass's fields are
        // not yet initialized when it runs.
        statusPresenter = new StatusViewPresenter(activity);
        initPresenter();
    }

    @Override
    public void showToast(String msg) {
        if (statusPresenter != null) {
            statusPresenter.showToast(msg);
        }
    }



    protected abstract T createPresenter();

    /**
     * 绑定P层
     */
    public void initPresenter() {
        this.presenter = createPresenter();
        if (statusPresenter != null){
            statusPresenter.attachView(presenter);
        }
    }

    @Override
    public void showEmpty() {
        if(statusPresenter != null){
            statusPresenter.showEmpty();
        }
    }

    @Override
    public void showLoading() {
        if(statusPresenter != null){
            statusPresenter.showLoading();
        }
    }

    @Override
    public void hideStatus() {
        if(statusPresenter != null){
            statusPresenter.hideStatus();
        }
    }

    @Override
    public void showProgress(String msg) {
        if (statusPresenter != null) {
            statusPresenter.showProgress(msg);
        }
    }

    @Override
    public void showError(String msg) {
        if (statusPresenter != null) {
            statusPresenter.showError(msg);
        }
    }

    @Override
    public void dismissProgress() {
        if (statusPresenter != null) {
            statusPresenter.dismissProgress();
        }
    }

    @Override
    protected void onHostDestroyed() {
        // Notifies the registered presenter of destruction before the popup's own teardown runs.
        if (statusPresenter != null) {
            statusPresenter.release();
        }
        super.onHostDestroyed();
    }
}
