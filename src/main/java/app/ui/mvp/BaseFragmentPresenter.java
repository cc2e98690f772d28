/*
 * Base dialog fragment that creates its presenter in onCreate and passes every LoadView call to a
 * StatusViewPresenter for the host activity, guarding each call against a missing one.
 * CloudSaveDialog builds on it: its presenter's progress and toast calls come through the view and
 * end up here. This class never binds a status view, so showEmpty, showLoading, showError and
 * hideStatus have nothing to act on.
 */
package app.ui.mvp;

import android.os.Bundle;

import app.ui.dialog.BaseDialogFragment;

public abstract class BaseFragmentPresenter<T extends MvpView> extends BaseDialogFragment implements LoadView {

    private StatusViewPresenter statusPresenter;

    protected T presenter;

    @Override
    public void showToast(String msg) {
        if (statusPresenter != null) {
            statusPresenter.showToast(msg);
        }
    }

    @Override
    public void showEmpty() {
        if(statusPresenter != null){
            statusPresenter.showEmpty();
        }
    }

    /**
     * 绑定P层
     */
    public void initPresenter() {
        this.presenter = createPresenter();
        if (statusPresenter != null){
            statusPresenter.attachView(presenter);
        }
    }

    protected abstract T createPresenter();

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is build, attach, then start, so the created object hears onReady.
        statusPresenter = new StatusViewPresenter(getActivity());
        initPresenter();
        statusPresenter.start();
    }

    @Override
    public void onDestroy() {
        // Release comes before super.onDestroy, so the attached presenter is told of destruction
        // while the dialog is still intact.
        if (statusPresenter != null) {
            statusPresenter.release();
        }
        super.onDestroy();
    }
}
