/*
 * Vertical registration panel: an account/password view with hints describing the input rules, a
 * random-account option, an agreement checkbox and a submit button. Tapping submit requires the
 * checkbox and passes the entered account and password to the RegisterActionListener. Tapping the
 * random-account option only notifies the listener, which can push a name back through
 * setAccountEtText. The account/password view is part of the inflated layout from the start, not
 * inflated later from a stub.
 */
package com.meta.android.mpg.account.internal.feature.login.account.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.util3.ToastUtil;
import account.login.ui.AgreementHelper;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.view.AccountPasswordView;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class RegisterLayout extends LinearLayout {

    private TextView performText;
    private ImageView agreementCheck;
    private TextView agreementText;
    private AccountPasswordView accountPasswordView;

    private RegisterActionListener callBack;

    public RegisterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("mpg_account_view_register"), this);
        performText = (TextView) ResourceUtil.findViewByName(this, "tv_perform");
        agreementCheck = (ImageView) ResourceUtil.findViewByName(this, "iv_agreement_check");
        agreementText = (TextView) ResourceUtil.findViewByName(this, "tv_agreement");
        // LinkMovementMethod makes the clickable spans in the agreement text respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        accountPasswordView = (AccountPasswordView) ResourceUtil.findViewByName(this, "ap_register");
        // Must run after the lookups, since it configures agreementText and accountPasswordView.
        initPanel();
        bindClickListeners();
    }

    private void initPanel() {
        agreementText.setText(AgreementHelper.buildAgreementText(getContext()));
        accountPasswordView.setAccountEtHint(
                ResourceUtil.getString("mpg_hint_account_rule"));
        accountPasswordView.setPasswordEtHint(
                ResourceUtil.getString("mpg_hint_password_rule"));
        // Turns on the random-account option, whose taps arrive at randomAccountListener below.
        accountPasswordView.setRandomAccountOption(true, randomAccountListener);
    }

    private void bindClickListeners() {
        performText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportLoginPanelClick(performText.getText()
                        .toString());
                onRegisterClicked();
            }
        });
        agreementCheck.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportLoginPanelClick("登录页面同意协议点击");
                // Only toggles the checkbox and its icon; the state is read when register is
                // tapped.
                agreementCheck.setSelected(!agreementCheck.isSelected());
                agreementCheck.setImageResource(ResourceUtil
                        .getDrawableId(agreementCheck.isSelected() ? "mpg_icon_checked"
                                : "mpg_icon_not_checked"));
            }
        });
    }

    private void onRegisterClicked() {
        // Without the agreement a toast is shown and nothing is sent; the account and password are
        // passed on unvalidated.
        if (!agreementCheck.isSelected()) {
            ToastUtil.showDefault(ResourceUtil.getString("mpg_check_agree_agreement"));
            return;
        }
        if (accountPasswordView == null) {
            return;
        }
        if (callBack != null) {
            callBack.onRegister(accountPasswordView.getAccountName(),
                    accountPasswordView.getPasssword());
        }
    }

    /**
     * Lets the host fill the account field, for example with a name it generated after
     * onRandomAccountRequested; it relies on initView having found the view.
     */
    public void setAccountEtText(String accountName) {
        accountPasswordView.setAccountEtText(accountName);
    }

    /**
     * Forwards random-account taps to the host; nothing happens if no callback is set.
     */
    private final AccountPasswordView.RandomAccountListener randomAccountListener =
            new AccountPasswordView.RandomAccountListener() {
                @Override
                public void onRandomAccountClick() {
                    if (callBack != null) {
                        callBack.onRandomAccountRequested();
                    }
                }
            };

    public void setRegisterLayoutCallBack(RegisterActionListener listener) {
        this.callBack = listener;
    }

    /**
     * Implemented by the host: receives the credentials to register and requests for a random
     * account name.
     */
    public interface RegisterActionListener {
        void onRegister(String account, String pwd);

        void onRandomAccountRequested();
    }
}
