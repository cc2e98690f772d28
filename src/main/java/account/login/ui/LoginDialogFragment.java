/*
 * Login dialog with three tabs: account or phone login, registration, and quick login through an
 * external helper app. It forwards user input to LoginPresenter and closes itself with a result
 * code passed to LoginCallback. onCreate picks the starting tab and reads the arguments; initViews
 * then binds views, applies those choices and wires the click listeners, because bindViews needs
 * the inflated view. currentTab holds the tab state, and selectTab restyles all three labels and
 * shows one content view, inflating the register and quick-login ViewStubs only the first time
 * they are needed.
 */
package account.login.ui;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.auth.AuthCallback;
import app.click.ClickListener;
import app.meta.login.LoginCallback;
import app.meta.login.LoginPanelManager;
import app.gardero.SdkLocator;
import app.ui.mvp.BaseFragmentPresenter;
import app.util3.ToastUtil;

import com.meta.android.mpg.account.internal.feature.login.account.view.LoginLayout;
import com.meta.android.mpg.account.internal.feature.login.account.view.QuickLoginLayout;
import com.meta.android.mpg.account.internal.feature.login.account.view.RegisterLayout;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;

import sdk.auth.AuthManager;
import sdk.core.SdkCore;

public class LoginDialogFragment extends BaseFragmentPresenter<LoginPresenter>
        implements LoginView {

    /**
     * Serves both as the page name and as the fragment tag passed to show().
     */
    private static final String TAG = "LoginDialogFragment";
    /**
     * Argument keys written by newInstance and read back by readArguments.
     */
    private static final String KEY_NEED_BACK = "key_need_back";
    private static final String KEY_FORCE_LOGIN_WITH_ACCOUNT = "key_force_login_with_account";

    /**
     * Tab ids stored in currentTab; selectTab treats any value other than TAB_LOGIN or
     * TAB_REGISTER as quick login.
     */
    private static final int TAB_LOGIN = 0;
    private static final int TAB_REGISTER = 1;
    private static final int TAB_QUICK_LOGIN = 2;

    /**
     * Assigned directly by newInstance, not stored in the arguments Bundle; dismissWithResult
     * skips notifying when it is null.
     */
    public LoginCallback callback;

    private TextView loginTab;
    private TextView registerTab;
    private TextView quickLoginTab;
    public ImageView backButton;

    private LoginLayout loginLayout;
    /**
     * Each stub is replaced by its layout on first inflate; registerLayout and quickLoginLayout
     * stay null until their tab is first shown, which is why the show methods null-check them.
     */
    private ViewStub registerStub;
    private RegisterLayout registerLayout;
    private ViewStub quickLoginStub;
    private QuickLoginLayout quickLoginLayout;

    private LoadingView loadingView;
    /**
     * The initial value is overwritten in onCreate, before any view is bound.
     */
    private int currentTab = 0;
    //返回键是否展示
    private boolean needBack = false;
    //登录页强制使用账号密码登录
    private boolean forceAccountLogin = false;
    /**
     * Set from isSsoAllowed in onCreate; when false, setupLoginLayout hides the quick-login tab
     * label.
     */
    private boolean quickLoginEnabled = false;


    @Override
    protected boolean isCancelableByUser() {
        return false;
    }

    @Override
    protected void initViews() {
        bindViews();
        setupLoginLayout();
        bindClickListeners();
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quick-login tab exists only when the init config allows SSO. It is the default tab
        // only when the helper is also installed.
        quickLoginEnabled = SdkCore.getInstance().isSsoAllowed();
        //快速登录可用且已安装时默认选中快速登录tab
        if (quickLoginEnabled && SdkLocator.getHelper().isInstalled()) {
            currentTab = TAB_QUICK_LOGIN;
        } else {
            currentTab = TAB_LOGIN;
        }
        // Runs after the default tab is chosen; forceAccountLogin leaves currentTab unchanged
        // here, but restoreTab later overrides it with the login tab.
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The quick-login layout records the install state when it is inflated; this refreshes it
        // on every resume and is skipped if that tab was never shown.
        if (quickLoginLayout != null) {
            quickLoginLayout.refreshInstallState();
        }
    }

    /**
     * Views are found by resource name through ResourceUtil; getView() must already return the
     * layout from getLayoutId, or every lookup has no root.
     */
    private void bindViews() {
        loginTab = (TextView) ResourceUtil.findView(getView(), "tv_tab_login");
        registerTab = (TextView) ResourceUtil.findView(getView(), "tv_tab_register");
        quickLoginTab = (TextView) ResourceUtil.findView(getView(), "tv_tab_quick_login");
        loadingView = (LoadingView) ResourceUtil.findView(getView(), "loadingView");
        backButton = (ImageView) ResourceUtil.findView(getView(), "iv_back");
        loginLayout = (LoginLayout) ResourceUtil.findView(getView(), "login_layout");
        registerStub = (ViewStub) ResourceUtil.findView(getView(), "vs_register_layout");
        quickLoginStub = (ViewStub) ResourceUtil.findView(getView(), "vs_quick_login_layout");
    }

    /**
     * Depends on bindViews having run, since it uses every bound view, and its restoreTab call is
     * what first makes a content view visible.
     */
    private void setupLoginLayout() {
        quickLoginTab.setVisibility(quickLoginEnabled ? View.VISIBLE : View.GONE);
        backButton.setVisibility(needBack ? View.VISIBLE : View.GONE);
        restoreTab();
        loginLayout.setOwnActivity(getActivity());
        loginLayout.setLoginLayoutCallBack(new LoginLayout.LoginActionListener() {
            @Override
            public void onAccountLogin(String account, String password) {
                presenter.loginWithAccount(account, password);
            }

            @Override
            public void onPhoneLogin(String phone, String code) {
                presenter.loginWithPhone(phone, code);
            }

            @Override
            public void onFocusChanged(View view, boolean hasFocus) {

            }
        });
    }

    /**
     * Each tab handler returns early when its tab is already current, so tapping the selected tab
     * neither reports an event nor rebuilds the layout.
     */
    private void bindClickListeners() {
        loginTab.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (isLoginTab()) {
                    return;
                }
                selectTab(TAB_LOGIN);
                EventReporter.reportLoginPanelClick("登录tab");
            }
        });
        registerTab.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (isRegisterTab()) {
                    return;
                }
                EventReporter.reportLoginPanelClick("注册tab");
                selectTab(TAB_REGISTER);
            }
        });

        quickLoginTab.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (isQuickLoginTab()) {
                    return;
                }
                EventReporter.reportLoginPanelClick("快速登录tab");
                selectTab(TAB_QUICK_LOGIN);
            }
        });

        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportLoginPanelClick("返回按钮的点击");
                // Hands control to the history-login panel with the same callback, then closes
                // this dialog; the callback itself is not notified here.
                LoginPanelManager.getInstance().showHistoryLogin(getActivity(), callback);
                dismiss();
            }
        });
    }

    /**
     * With forceAccountLogin set, the login tab is selected whatever currentTab holds, and
     * switchLoginMode is called on the login layout; otherwise the tab chosen in onCreate or last
     * selected is applied again.
     */
    public void restoreTab() {
        if (forceAccountLogin) {
            //强制使用账号密码登陆
            selectTab(TAB_LOGIN);
            if (loginLayout != null) {
                loginLayout.switchLoginMode();
            }
        } else {
            selectTab(currentTab);
        }
    }

    /**
     * Selected tabs get 20sp dark text and the indicator drawable; unselected ones get 16sp grey
     * text, and drawable id 0 clears the bottom drawable.
     */
    private void updateTabStyle(TextView tabView, boolean isSelected) {
        if (tabView == null) {
            return;
        }
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 20 : 16);
        int bottom = isSelected ? ResourceUtil.getDrawableId("mpg_shape_ff7222_round") : 0;
        tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, bottom);
        tabView.setTextColor(Color.parseColor(isSelected ? "#1c1c1c" : "#606060"));
    }

    /**
     * Every tab switch passes through here; currentTab must be updated first because updateTabs
     * and the is*Tab checks read it.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        updateTabs();
        if (isLoginTab()) {
            showLoginLayout();
        } else if (isRegisterTab()) {
            showRegisterLayout();
        } else {
            // Reported each time quick login is selected, including when restoreTab applies it at
            // startup.
            EventReporter.reportAuthorizeLoginShow();
            showQuickLoginLayout();
        }
    }

    private void updateTabs() {
        updateTabStyle(loginTab, isLoginTab());
        updateTabStyle(registerTab, isRegisterTab());
        updateTabStyle(quickLoginTab, isQuickLoginTab());
    }

    private boolean isLoginTab() {
        return currentTab == TAB_LOGIN;
    }

    private boolean isRegisterTab() {
        return currentTab == TAB_REGISTER;
    }

    private boolean isQuickLoginTab() {
        return currentTab == TAB_QUICK_LOGIN;
    }

    /**
     * The other two layouts are hidden only if they were already inflated; null ones have nothing
     * to hide.
     */
    private void showLoginLayout() {
        loginLayout.setVisibility(View.VISIBLE);
        if (registerLayout != null) {
            registerLayout.setVisibility(View.GONE);
        }
        if (quickLoginLayout != null) {
            quickLoginLayout.setVisibility(View.GONE);
        }
    }

    private void showQuickLoginLayout() {
        loginLayout.setVisibility(View.GONE);
        if (registerLayout != null) {
            registerLayout.setVisibility(View.GONE);
        }
        // Inflated once. The listener checks installation again at click time, because the state
        // can change after inflation.
        if (quickLoginLayout == null) {
            quickLoginLayout = (QuickLoginLayout) quickLoginStub.inflate();
            boolean helper = SdkLocator.getHelper().isInstalled();
            quickLoginLayout.updateInstallState(helper);
            quickLoginLayout.setQuickLoginCallBack(new QuickLoginLayout.QuickLoginListener() {
                @Override
                public void onClick() {
                    EventReporter.reportAuthorizeButtonClick(getAuthStatus());
                    // When the helper is installed, authorization starts; otherwise
                    // openAuthorizePage is called, and it is skipped when the fragment has no
                    // activity.
                    if (SdkLocator.getHelper().isInstalled()) {
                        authorizeWithMeta();
                    } else if (null != getActivity()) {
                        SdkLocator.getHelper().openAuthorizePage(getActivity());
                    }
                }
            });
        }
        quickLoginLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 发起授权，成功后使用返回的token登录
     */
    private void authorizeWithMeta() {
        AuthReq req = new AuthReq();
        req.needVisitor = false;
        req.state = "meta_mpg";
        req.forceAppAuth = true;
        if (getActivity() != null) {
            // Stops when the activity is finishing or the fragment is no longer added, so no
            // authorization starts for a dialog that is going away.
            if (getActivity().isFinishing() || !isAdded()) {
                return;
            }
            AuthManager.getInstance().authorize(getActivity(), req, new AuthCallback() {
                @Override
                public void onAuthResult(AuthResp authResp) {
                    EventReporter.reportAuthorizeLoginResult(describeAuthResult(authResp));

                    // On success, the access token goes to the presenter's token login, type "7";
                    // loginWithAuthToken itself ignores an empty token.
                    if (authResp != null && authResp.isOk()) {
                        presenter.loginWithAuthToken(authResp.accessToken);
                    } else {
                        // Error code -300 produces no toast; any other failure shows errorMessage.
                        if (authResp.errorCode != -300) {
                            ToastUtil.showDefault(authResp.errorMessage);
                        }
                    }

                }
            });
        }
    }

    /**
     * Maps the response to a report string: "success", "cancel" for error code -3, otherwise
     * "fail: code,message". For example, code 5 with message "x" gives "fail: 5,x".
     */
    private String describeAuthResult(AuthResp authResp) {
        if (authResp != null && authResp.isOk()) {
            return "success";
        }
        if (authResp.errorCode == -3) {
            return "cancel";
        }
        return "fail: " + authResp.errorCode + "," + authResp.errorMessage;
    }

    /**
     * Status sent with the button click: "go_authorizition" when the helper is installed,
     * otherwise "old_version" if isOldVersion() is true, and "not_install" if not.
     */
    private String getAuthStatus() {
        if (SdkLocator.getHelper().isInstalled()) {
            return "go_authorizition";
        }
        return SdkLocator.getHelper().isOldVersion() ? "old_version" : "not_install";
    }

    /**
     * Mirrors showQuickLoginLayout: it hides the other layouts and inflates the register stub only
     * on first use.
     */
    private void showRegisterLayout() {
        loginLayout.setVisibility(View.GONE);
        if (quickLoginLayout != null) {
            quickLoginLayout.setVisibility(View.GONE);
        }
        if (registerLayout == null) {
            registerLayout = (RegisterLayout) registerStub.inflate();
            registerLayout.setRegisterLayoutCallBack(new RegisterLayout.RegisterActionListener() {
                @Override
                public void onRandomAccountRequested() {
                    // Each request calls loadUserInfo, which shows loading and reports an event
                    // each time.
                    presenter.loadUserInfo();
                }

                @Override
                public void onRegister(String account, String password) {
                    presenter.register(account, password);
                }
            });
        }
        registerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("mpg_account_view_login_v2");
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    /**
     * The login type code from the presenter ("3", "5" or "7") is passed to the callback
     * unchanged.
     */
    @Override
    public void onLoginSuccess(String loginType) {
        dismissWithResult(loginType);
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
    public void showProgress(String msg) {
        // the presenter's messages are input and server errors: a toast, not a progress dialog
        showToast(msg);
    }

    /**
     * The account name is not used; a successful registration always reports result code "6".
     */
    @Override
    public void onRegisterSuccess(String userAccount) {
        dismissWithResult("6");
    }

    /**
     * Does nothing while the register layout is not inflated or when the account is null.
     */
    @Override
    public void fillAccount(String account) {
        if (null != registerLayout && null != account)
            registerLayout.setAccountEtText(account);
    }

    /**
     * Calls dismiss() before notifying, so the callback runs after dismissal has been requested;
     * with a null callback this is only a dismiss.
     */
    private void dismissWithResult(String resCode) {
        // 关闭Fragment
        LoginDialogFragment.this.dismiss();
        if (callback != null) {
            callback.notify(resCode);
        }
    }

    /**
     * Without arguments both flags keep their default of false.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            needBack = arguments.getBoolean(KEY_NEED_BACK, false);
            forceAccountLogin = arguments.getBoolean(KEY_FORCE_LOGIN_WITH_ACCOUNT, false);
        }
    }

    /**
     * Builds the arguments, sets the callback and calls show() under TAG before returning the
     * fragment.
     */
    public static LoginDialogFragment newInstance(FragmentManager manager,
                                                  boolean needBack,
                                                  boolean forceAccountLogin,
                                                  LoginCallback callback) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NEED_BACK,
                needBack);
        bundle.putBoolean(KEY_FORCE_LOGIN_WITH_ACCOUNT,
                forceAccountLogin);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        fragment.show(manager, TAG);
        return fragment;
    }

}
