package app.ui.mvp;

import android.app.Fragment;
import android.os.Bundle;

import app.analytics.PageTimer;

import com.meta.android.mpg.foundation.view.LoadStatusView;

/**
 * Plain fragment host; status, progress and toast calls made before onCreate are dropped.
 */
public abstract class BaseFragment<T extends MvpView> extends Fragment implements LoadView {

    private StatusViewPresenter presenter;

    protected T view;

    @Override
    public void showToast(String msg) {
        if (presenter != null) {
            presenter.showToast(msg);
        }
    }

    @Override
    public void showEmpty() {
        if (presenter != null) {
            presenter.showEmpty();
        }
    }

    public void showStatusMessage(String msg) {
        if (presenter != null) {
            presenter.showStatusMessage(msg);
        }
    }

    @Override
    public void showLoading() {
        if (presenter != null) {
            presenter.showLoading();
        }
    }

    @Override
    public void hideStatus() {
        if (presenter != null) {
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
        // Built here, so bindStatusView and every LoadView call must come after onCreate.
        presenter = new StatusViewPresenter(getActivity());
        presenter.start();
        // start() runs before initPresenter attaches the created object.
        initPresenter();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Released before super.onDestroy so listeners are notified while the fragment is
            // still alive.
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startPage in onResume; getPageName must return the same value in both.
        PageTimer.getInstance().endPage(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTimer.getInstance().startPage(getPageName());
    }

    protected abstract T createPresenter();

    public void hideStatusView(){
        if (presenter != null) {
            presenter.hideStatusView();
        }
    }

    /**
     * 绑定P层
     */
    public void initPresenter() {
        this.view = createPresenter();
        if (presenter != null) {
            presenter.attachView(view);
        }
    }

    /**
     * Ignored if called before onCreate, because no status presenter exists yet.
     */
    protected void bindStatusView(LoadStatusView loadStatusView, LoadStatusView.OnActionCallBack onActionCallBack) {
        if (presenter != null) {
            presenter.bindStatusView(loadStatusView, onActionCallBack);
        }
    }

    /**
     * Used as the key for page timing, so it must be stable for the fragment's lifetime.
     */
    abstract public String getPageName();
}
