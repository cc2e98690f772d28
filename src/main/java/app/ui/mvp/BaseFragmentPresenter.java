package app.ui.mvp;

import android.os.Bundle;

import app.ui.dialog.BaseDialogFragment;

/**
 * Dialog fragment host; every LoadView call is dropped until onCreate has built the status
 * presenter.
 */
public abstract class BaseFragmentPresenter<T extends MvpView> extends BaseDialogFragment implements LoadView {

    private StatusViewPresenter presenter;

    /**
     * Holds the object returned by createPresenter, which is also registered for lifecycle events.
     */
    protected T view;

    @Override
    public void showToast(String msg) {
        if (presenter != null) {
            presenter.showToast(msg);
        }
    }

    @Override
    public void showEmpty() {
        if(presenter != null){
            presenter.showEmpty();
        }
    }

    /**
     * 绑定P层
     */
    public void initPresenter() {
        // Runs inside onCreate, so createPresenter must not rely on views from later lifecycle
        // steps.
        this.view = createPresenter();
        if (presenter != null){
            presenter.attachView(view);
        }
    }

    protected abstract T createPresenter();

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is build, start, then attach; start therefore runs before the created object
        // is registered.
        presenter = new StatusViewPresenter(getActivity());
        presenter.start();
        initPresenter();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Released before super.onDestroy so registered listeners are notified while the
            // fragment still exists.
            presenter.release();
        }
        super.onDestroy();
    }
}
