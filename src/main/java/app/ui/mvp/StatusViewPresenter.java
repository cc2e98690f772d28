/*
 * Does the display work behind the LoadView calls of the base fragments and popups, and keeps the
 * presenters attached to them as lifecycle listeners. Toasts go through the application context,
 * and the progress dialog is created on the host activity when it is first needed. Empty, loading,
 * error and message states need a LoadStatusView supplied by bindStatusView. The ListenerRegistry
 * field holds the attached presenters: start tells them they are ready, and release tells them of
 * destruction.
 */
package app.ui.mvp;

import android.app.Activity;
import android.view.View;

import app.lifecycle.LifecycleListener;
import app.lifecycle.ListenerRegistry;
import app.ui.dialog.LoadingDialog;
import app.util3.AppContext;
import app.util3.ToastUtil;

import com.meta.android.mpg.foundation.view.LoadStatusView;

/**
 * Function：加载状态视图控制器。
 */
public class StatusViewPresenter implements LoadView {

    private Activity activity;
    private LoadStatusView loadStatusView;
    /**
     * Created lazily and dropped on dismiss, so its message stays fixed for one show-and-dismiss
     * cycle.
     */
    private LoadingDialog progressDialog;

    private ListenerRegistry presenter = new ListenerRegistry();

    public StatusViewPresenter(Activity activity){
        this.activity = activity;
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(AppContext.getContext(), msg);
    }

    @Override
    public void showEmpty() {
        if (loadStatusView != null){
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showEmpty();
        }
    }

    public void showStatusMessage(String msg) {
        if (loadStatusView != null){
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showMessage(msg);
        }
    }

    public void release() {
        presenter.notifyDestroy();
    }

    @Override
    public void showLoading() {
        if (loadStatusView != null){
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showLoading();
        }
    }

    @Override
    public void hideStatus() {
        if (loadStatusView != null){
            loadStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier view; the action callback is set only when a view is given.
     */
    public void bindStatusView(LoadStatusView loadStatusView, LoadStatusView.OnActionCallBack onActionCallBack){
        this.loadStatusView = loadStatusView;
        if(loadStatusView != null){
            loadStatusView.setOnActionCallBack(onActionCallBack);
        }
    }

    @Override
    public void showProgress(String msg) {
        // A dialog that already exists is reused, so a later call's message is ignored:
        // showProgress("A") followed by showProgress("B") keeps showing "A" until dismissProgress
        // runs.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, msg);
        }
        progressDialog.show();
    }

    @Override
    public void showError(String msg) {
        if (loadStatusView != null){
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showError();
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when it is already null, so the next showProgress builds a fresh dialog
        // with its own message.
        progressDialog = null;
    }

    /**
     * Has the same effect as hideStatus; it is the entry point for BaseFragment.hideStatusView.
     */
    public void hideStatusView(){
        if (loadStatusView != null){
            loadStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the hosts once attachView has added the created object, which then hears onReady.
     */
    public void start() {
        presenter.notifyReady();
    }

    /**
     * Called from the hosts' initPresenter before start, so the presenter is already registered
     * when readiness is announced.
     */
    public void attachView(LifecycleListener mvpView) {
        presenter.addListener(mvpView);
    }
}
