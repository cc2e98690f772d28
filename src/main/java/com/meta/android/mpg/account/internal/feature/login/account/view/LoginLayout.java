/*
 * Vertical login panel that lets the user log in either with a phone number and SMS verify code
 * (mode 1) or with an account and password (mode 2), switching between the two in place.
 * Construction inflates the layout, wires the SMS panel and the click handlers. The
 * account/password panel is inflated lazily from a ViewStub the first time mode 2 is shown. Each
 * mode keeps its own remembered agreement-checkbox state, which is saved on every toggle and
 * restored on every switch. A login tap is blocked unless the checkbox is selected, then handed to
 * the LoginActionListener the host sets.
 */
package com.meta.android.mpg.account.internal.feature.login.account.view;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.ToastUtil;
import account.login.ui.AgreementHelper;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.feature.login.forget.ForgetPasswordDialogFragment;
import com.meta.android.mpg.account.internal.view.AccountPasswordView;
import com.meta.android.mpg.account.internal.view.LoginPanelListener;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class LoginLayout extends LinearLayout {

    private TextView performText;
    private TextView bottomLeftText;
    /**
     * Placeholder for the account/password panel; a ViewStub can be inflated only once, so after
     * the first inflate accountPasswordView is the reference to use.
     */
    private ViewStub apLoginStub;
    private TextView bottomRightText;
    private ImageView agreementCheck;
    private TextView agreementText;
    /**
     * Stays null until mode 2 is first shown; onLoginClicked returns early in mode 2 while it is
     * null.
     */
    private AccountPasswordView accountPasswordView;
    private SmsVerifyCodeView smsLoginView;
    private LoginActionListener callBack;
    /**
     * Used only to get a FragmentManager for the forget-password dialog; if it is never set, that
     * link does nothing.
     */
    private Activity ownActivity;

    /**
     * One remembered checkbox state per mode, so agreeing in one mode does not carry over to the
     * other; both start false.
     */
    private boolean agreedByPhone = false;
    private boolean agreedByAccount = false;

    // 1: phone number and verify code, 2: account and password
    private int loginMode = 1;

    public LoginLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Views are looked up by resource name; the casts assume the inflated layout holds views
        // of these types under these names.
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("mpg_account_view_login"), this);
        smsLoginView = (SmsVerifyCodeView) ResourceUtil.findViewByName(this, "sms_login_view");
        performText = (TextView) ResourceUtil.findViewByName(this, "tv_perform");
        bottomLeftText = (TextView) ResourceUtil.findViewByName(this, "tv_bottom_left");
        apLoginStub = (ViewStub) ResourceUtil.findViewByName(this, "vs_ap_login");
        bottomRightText = (TextView) ResourceUtil.findViewByName(this, "tv_bottom_right");
        agreementCheck = (ImageView) ResourceUtil.findViewByName(this, "iv_agreement_check");
        agreementText = (TextView) ResourceUtil.findViewByName(this, "tv_agreement");
        // LinkMovementMethod makes the clickable spans in the agreement text respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Must run after the lookups above because it uses smsLoginView and agreementText.
        initSmsPanel();
        bindClickListeners();
    }

    private void bindClickListeners() {
        performText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The current button text is reported as the event label, then the login attempt
                // runs.
                EventReporter.reportLoginPanelClick(performText.getText()
                        .toString());
                onLoginClicked();
            }
        });

        bottomLeftText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                switchLoginMode();
            }
        });

        agreementCheck.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportLoginPanelClick("登录页面同意协议点击");
                // Flip the checkbox first, so syncAgreementState stores the new value for the
                // current mode and the icon below matches it.
                agreementCheck.setSelected(!agreementCheck.isSelected());
                syncAgreementState();
                agreementCheck.setImageResource(ResourceUtil
                        .getDrawableId(agreementCheck.isSelected() ? "mpg_icon_checked"
                                : "mpg_icon_not_checked"));
            }
        });

        bottomRightText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportLoginPanelClick("忘记密码点击");
                if (ownActivity != null) {
                    ForgetPasswordDialogFragment.showForgetPassword(
                            ownActivity.getFragmentManager(), false);
                }
            }
        });

    }

    private void initSmsPanel() {
        // Both SMS input fields share one listener that forwards focus changes to the host
        // callback.
        smsLoginView.setVerifyCodeEtFocusChangeListener(focusChangeListener);
        smsLoginView.setPhoneEtFocusChangeListener(focusChangeListener);
        smsLoginView.setVerifyCodeType(VerifyCodeType.LOGIN);
        // Validity changes from the SMS panel are ignored by this layout.
        smsLoginView.setOnLoginPanelListener(emptyPanelListener);
        agreementText.setText(AgreementHelper.buildAgreementText(getContext()));
    }

    /**
     * The first show inflates the stub, sets hints and pre-fills the last account cached under
     * key_last_account (empty string if none); later shows only change visibility, and hiding
     * before any inflate does nothing.
     */
    private void toggleAccountPanel(boolean show) {
        if (show) {
            if (accountPasswordView == null) {
                accountPasswordView = (AccountPasswordView) apLoginStub.inflate();
                accountPasswordView.setAccountEtHint(
                        ResourceUtil.getString("mpg_hint_enter_account"));
                accountPasswordView.setPasswordEtHint(
                        ResourceUtil.getString("mpg_hint_enter_password"));
                String acc = getLastAccount();
                accountPasswordView.setAccountEtText(acc);
            }
            accountPasswordView.setVisibility(VISIBLE);
        } else {
            if (accountPasswordView != null) {
                accountPasswordView.setVisibility(GONE);
            }
        }
    }

    private void updateLoginButton() {
        // The same login label is used in both modes.
        performText.setText(ResourceUtil.getString("mpg_btn_login"));
    }

    private String getLastAccount() {
        return CacheStore.getString(AppContext.getContext(), "key_last_account", "");
    }

    private void syncAgreementState() {
        // The current checkbox state goes into the flag of the active mode only; for example,
        // agreeing in mode 1 sets agreedByPhone true and leaves agreedByAccount unchanged.
        if (loginMode == 1) {
            agreedByPhone = agreementCheck.isSelected();
            return;
        }
        agreedByAccount = agreementCheck.isSelected();
    }

    /**
     * Dispatches by mode after the agreement check; the entered values are passed on as read, with
     * no validation here.
     */
    private void onLoginClicked() {
        if (!agreementCheck.isSelected()) {
            ToastUtil.showDefault(
                    ResourceUtil.getString("mpg_check_agree_agreement"));
            return;
        }
        switch (loginMode) {
            case 1:
                if (smsLoginView == null) {
                    return;
                }

                if (callBack != null) {
                    callBack.onPhoneLogin(smsLoginView.getPhoneNumber(),
                            smsLoginView.getVerifyCode());
                }
                break;
            case 2:

                if (accountPasswordView == null) {
                    return;
                }

                if (callBack != null) {
                    callBack.onAccountLogin(
                            accountPasswordView.getAccountName(),
                            accountPasswordView.getPasssword());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the checkbox and icon for the now-active mode; for example, agree in mode 1 and
     * switch to mode 2, and the box shows agreedByAccount (false); switch back and it is selected
     * again.
     */
    private void refreshAgreementCheck() {
        if (loginMode == 1) {
            agreementCheck.setSelected(agreedByPhone);
        } else {
            agreementCheck.setSelected(agreedByAccount);
        }
        agreementCheck.setImageResource(ResourceUtil.getDrawableId(
                agreementCheck.isSelected() ? "mpg_icon_checked"
                        : "mpg_icon_not_checked"));
    }

    /**
     * Forwards focus events only when a callback has been set; without one they are dropped.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (callBack != null) {
                callBack.onFocusChanged(v, hasFocus);
            }
        }
    };

    private final LoginPanelListener emptyPanelListener =
            new LoginPanelListener() {
                @Override
                public void onValidityChanged(boolean isValid) {
                }
            };

    /**
     * Mode 2 offers the way back to phone login and shows the forget-password link; mode 1 hides
     * that link.
     */
    private void updateSwitchButton() {
        switch (loginMode) {
            case 2:
                bottomLeftText.setText(ResourceUtil.getString("mpg_login_with_phone_code"));
                bottomRightText.setVisibility(View.VISIBLE);
                break;
            case 1:
                bottomLeftText.setText(ResourceUtil.getString("mpg_login_with_account_password"));
                bottomRightText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void updateLoginPanelVisibility() {
        switch (loginMode) {
            case 2:
                smsLoginView.setVisibility(GONE);
                toggleAccountPanel(true);
                break;
            case 1:
                smsLoginView.setVisibility(VISIBLE);
                toggleAccountPanel(false);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the mode between 1 and 2; any value other than 1 becomes 1. The panels update first,
     * then the labels, and the checkbox state is restored last. The state of the mode being left
     * needs no save here, because syncAgreementState already stored it on each toggle.
     */
    public void switchLoginMode() {
        EventReporter.reportLoginPanelClick(
                "手机号和账号密码登录切换按钮点击");
        if (loginMode == 1) {
            loginMode = 2;
        } else {
            loginMode = 1;
        }
        updateLoginPanelVisibility();
        updateLoginButton();
        updateSwitchButton();
        refreshAgreementCheck();
    }

    public void setLoginLayoutCallBack(LoginActionListener listener) {
        this.callBack = listener;
    }

    public void setOwnActivity(Activity activity) {
        ownActivity = activity;
    }

    /**
     * Implemented by the host: receives focus changes from the SMS inputs and the credentials for
     * each login mode.
     */
    public interface LoginActionListener {
        void onFocusChanged(View view, boolean hasFocus);

        void onPhoneLogin(String phone, String code);

        void onAccountLogin(String account, String pwd);
    }

}
