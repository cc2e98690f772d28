/*
 * Shows a history-login dialog that offers the most recent saved account and lets the user log in
 * with it, pick or delete another from a popup, or switch to the full login panel. On first show
 * the presenter is asked for accounts, and it answers through showAccounts, onNoAccount,
 * onLoginSuccess and the loading and error hooks. The popup is built lazily at the measured size
 * of the login layout and is then reused. Every route to the login panel dismisses this dialog,
 * and a successful login notifies the callback given to newInstance.
 */
package app.account.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.click.ClickListener;
import app.meta.login.LoginCallback;
import app.meta.login.LoginPanelManager;
import app.ui.mvp.BaseFragmentPresenter;
import app.util3.ImageLoader;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;

import java.util.List;

public class HistoryLoginDialogFragment extends BaseFragmentPresenter<HistoryLoginPresenter> implements
        HistoryLoginView {
    private View loginLayout;
    private LoadingView loadingView;
    View historyAccountView;
    ImageView avatarView;
    TextView nickNameView;
    private TextView loginButton, otherLoginButton;
    public LoginCallback callback;
    /**
     * Created on the first tap on the account row; it stays null until then, so list updates
     * before that tap skip it.
     */
    private AccountPopupWindow accountPopup;

    /**
     * The popup takes the measured size of loginLayout, so this must run after layout; the click
     * handler that calls it satisfies that.
     */
    private void showAccountPopup() {
        if (accountPopup == null) {
            accountPopup = new AccountPopupWindow(getActivity(),
                    loginLayout.getMeasuredWidth(), loginLayout.getMeasuredHeight());
            accountPopup.setListener(new AccountPopupWindow.Listener() {
                @Override
                public void onAddAccount() {
                    EventReporter.reportHistoryLoginClick("弹窗添加账号点击");
                    startLogin(true);
                }

                @Override
                public void onAccountSelected(AccountHistoryEntity account) {
                    EventReporter.reportHistoryLoginClick("弹窗选中账号点击");
                    HistoryLoginDialogFragment.this.presenter.selectAccount(account);
                }

                @Override
                public void onAccountDelete(AccountHistoryEntity account) {
                    EventReporter.reportHistoryLoginClick("弹窗删除账号点击");
                    HistoryLoginDialogFragment.this.presenter.deleteAccount(account);
                }
            });

        }

        // The popup always shows the presenter's current list, including accounts deleted in an
        // earlier popup session.
        accountPopup.show(loginLayout, presenter.getAccounts());
    }


    public static HistoryLoginDialogFragment newInstance(LoginCallback callback) {
        HistoryLoginDialogFragment fragment = new HistoryLoginDialogFragment();
        // The callback is kept in a plain field rather than in the fragment arguments.
        fragment.callback = callback;
        return fragment;
    }

    /**
     * popable is passed straight to the login panel: true when the user chose to add or switch
     * accounts, false when no saved account exists.
     */
    private void startLogin(boolean popable) {
        LoginPanelManager.getInstance().showLoginPanel(getActivity(), popable, false, callback);
        dismiss();
    }

    @Override
    protected void onFirstShow() {
        loadAccounts();
    }

    public void loadAccounts() {
        presenter.requestAccounts();
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        // Together with isCancelableByUser returning false, the dialog closes only through login
        // success or a switch to the login panel.
        return false;
    }

    @Override
    protected String getPageName() {
        return "HistoryLoginDialogFragment";
    }

    @Override
    public void showAccounts(List<AccountHistoryEntity> accountHistoryEntities) {
        // An empty list closes any open popup first, then falls through to the full login panel.
        if (accountHistoryEntities.isEmpty()) {
            if (accountPopup != null) {
                accountPopup.dismiss();
            }
            onNoAccount();
        } else {
            // The first entry is treated as the current account; the popup, if it exists, receives
            // the whole list.
            showAccountInfo(accountHistoryEntities.get(0));

            if (accountPopup != null) {
                accountPopup.updateAccounts(accountHistoryEntities);
            }
        }
    }

    @Override
    protected boolean isCancelableByUser() {
        return false;
    }

    @Override
    protected void initViews() {
        loginLayout = ResourceUtil.findViewByName(getView(), "ll_history_login_layout");
        loadingView = (LoadingView) ResourceUtil.findViewByName(getView(), "loadingView");
        historyAccountView = ResourceUtil.findViewByName(getView(), "ll_history_account");
        avatarView = (ImageView) ResourceUtil.findViewByName(getView(), "iv_avatar");
        nickNameView = (TextView) ResourceUtil.findViewByName(getView(), "tv_nick_name");
        loginButton = (TextView) ResourceUtil.findViewByName(getView(), "btn_login");
        otherLoginButton = (TextView) ResourceUtil.findViewByName(getView(), "btn_other_login");
        loginButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.reportHistoryLoginClick("登录按钮点击");
                presenter.onLoginClick();
            }
        });

        historyAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.reportHistoryLoginClick("展示所有账号弹窗");
                showAccountPopup();
            }
        });

        otherLoginButton.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                EventReporter.reportHistoryLoginClick("其他账号登录");
                startLogin(true);
            }
        });
    }

    @Override
    public void onNoAccount() {
        // With nothing to choose from, the panel opens with popable set to false.
        startLogin(false);
    }

    @Override
    protected HistoryLoginPresenter createPresenter() {
        return new HistoryLoginPresenter(this);
    }

    @Override
    public void onLoginSuccess() {
        // The dialog is dismissed before the callback runs; the callback gets the string "4".
        dismiss();
        if (callback != null) {
            callback.notify("4");
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatus() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onError(int code, String msg) {
        // Only the message is shown; the code is ignored.
        showToast(msg);
    }

    @Override
    public void showAccountInfo(AccountHistoryEntity accountInfo) {
        ImageLoader.loadImage(avatarView, accountInfo.extraInfo);
        nickNameView.setText(accountInfo.nickName);
        // Mirrors the row binding in the adapter, so the main account and the popup rows show the
        // same tag.
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, accountInfo.commonUsed ? ResourceUtil.getDrawable("mpg_icon_common_used_tag") : null, null);
    }


    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_view_login_history");
    }


}
