/*
 * Base fragment that owns a presenter, sends LoadView calls to a StatusViewPresenter and times the
 * page. onCreate builds the status presenter, creates and attaches the subclass's presenter, and
 * then starts it so that the presenter is told it is ready. onDestroy releases the status
 * presenter before the fragment's own teardown. Loading, empty, error and message states appear
 * only after bindStatusView supplies a LoadStatusView, and until then those calls do nothing.
 * Toasts and the progress dialog work at once.
 */
package app.ui.mvp;

import android.app.Fragment;
import android.os.Bundle;

import app.analytics.PageTimer;

import com.meta.android.mpg.foundation.view.LoadStatusView;

public abstract class BaseFragment<T extends MvpView> extends Fragment implements LoadView {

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
        if (statusPresenter != null) {
            statusPresenter.showEmpty();
        }
    }

    public void showStatusMessage(String msg) {
        if (statusPresenter != null) {
            statusPresenter.showStatusMessage(msg);
        }
    }

    @Override
    public void showLoading() {
        if (statusPresenter != null) {
            statusPresenter.showLoading();
        }
    }

    @Override
    public void hideStatus() {
        if (statusPresenter != null) {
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
        statusPresenter = new StatusViewPresenter(getActivity());
        initPresenter();
        statusPresenter.start();
    }

    @Override
    public void onDestroy() {
        if (statusPresenter != null) {
            statusPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends page timing under getPageName when the page leaves the foreground; onResume starts
        // it again, so each visible stretch is timed on its own.
        PageTimer.getInstance().endPage(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTimer.getInstance().startPage(getPageName());
    }

    protected abstract T createPresenter();

    public void hideStatusView(){
        if (statusPresenter != null) {
            statusPresenter.hideStatusView();
        }
    }

    /**
     * 绑定P层
     */
    public void initPresenter() {
        // Runs from onCreate once the status presenter exists; calling it again replaces the
        // presenter and attaches the new one as well.
        this.presenter = createPresenter();
        if (statusPresenter != null) {
            statusPresenter.attachView(presenter);
        }
    }

    /**
     * Passing null clears the status view, after which showEmpty, showLoading, showError and
     * showStatusMessage do nothing.
     */
    protected void bindStatusView(LoadStatusView loadStatusView, LoadStatusView.OnActionCallBack onActionCallBack) {
        if (statusPresenter != null) {
            statusPresenter.bindStatusView(loadStatusView, onActionCallBack);
        }
    }

    /**
     * Key used by the page timer in onResume and onPause.
     */
    abstract public String getPageName();
}
