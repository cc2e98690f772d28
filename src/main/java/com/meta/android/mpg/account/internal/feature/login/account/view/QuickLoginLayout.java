/*
 * Panel for one-tap quick login through the helper returned by SdkLocator. When quick login is
 * available it shows the login button and the agreement row. Otherwise it hides the agreement row
 * and shows a prompt and a button label whose text depends on whether the helper reports the app
 * installed. The host calls refreshInstallState, or updateInstallState directly, to set this
 * state; every tap on the button goes to the QuickLoginListener.
 */
package com.meta.android.mpg.account.internal.feature.login.account.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.gardero.SdkLocator;
import app.util3.ToastUtil;
import account.login.ui.AgreementHelper;
import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class QuickLoginLayout extends RelativeLayout {

    private TextView loginButton;
    private LinearLayout agreementParent;
    private TextView agreementText;
    private ImageView agreementCheck;
    private TextView notInstallDesc;

    /**
     * Stays false until updateInstallState runs; until then the views keep whatever the layout
     * defines.
     */
    private boolean installed = false;

    private QuickLoginListener callBack;

    public QuickLoginLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickLoginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("mpg_account_view_quick_login"), this);
        loginButton = (TextView) ResourceUtil.findViewByName(this, "tv_perform");
        notInstallDesc = (TextView) ResourceUtil.findViewByName(this, "tv_not_install_desc");
        agreementCheck = (ImageView) ResourceUtil.findViewByName(this, "iv_agreement_check");
        agreementText = (TextView) ResourceUtil.findViewByName(this, "tv_agreement");
        agreementParent = (LinearLayout) ResourceUtil.findViewByName(this, "ll_parent_agreement");
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        setupAgreementText();
        bindClickListeners();
    }

    private void bindClickListeners() {
        loginButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter
                        .reportLoginPanelClick(loginButton.getText().toString());
                onLoginClicked();
            }
        });

        agreementCheck.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                EventReporter.reportLoginPanelClick("登录页面同意协议点击");
                agreementCheck.setSelected(!agreementCheck.isSelected());
                agreementCheck.setImageResource(ResourceUtil
                        .getDrawableId(agreementCheck.isSelected() ? "mpg_icon_checked"
                                : "mpg_icon_not_checked"));
            }
        });
    }

    private void setupAgreementText() {
        agreementText.setText(AgreementHelper.buildAgreementText(getContext()));
    }

    private void onLoginClicked() {
        // The agreement is required only when quick login is available, because the agreement row
        // is hidden otherwise; in the unavailable state the tap goes straight to the callback.
        if (installed) {
            if (!agreementCheck.isSelected()) {
                ToastUtil.showDefault(ResourceUtil.getString("mpg_check_agree_agreement"));
                return;
            }
        }
        if (callBack != null) {
            callBack.onClick();
        }
    }

    public void refreshInstallState() {
        // Asks the helper whether quick login can be used now and applies the answer to the views.
        boolean goldSdkState = SdkLocator.getHelper().isQuickLoginAvailable();
        updateInstallState(goldSdkState);
    }

    /**
     * Example: true hides the prompt, sets the quick-login label and shows the agreement row;
     * false with the app reported installed shows the update tip, sets the go-update label and
     * hides the row.
     */
    public void updateInstallState(boolean install) {
        installed = install;
        notInstallDesc.setVisibility(installed ? GONE : VISIBLE);
        notInstallDesc.setText(ResourceUtil.getString(SdkLocator.getHelper().isAppInstalled()
                ? "mpg_auth_update_233_tips"
                : "mpg_auth_download_233_tips"));
        loginButton.setText(ResourceUtil.getString(installed ? "mpg_233_quick_login"
                : "mpg_go_update_233"));
        agreementParent.setVisibility(install ? VISIBLE : GONE);
    }

    public void setQuickLoginCallBack(QuickLoginListener callBack) {
        this.callBack = callBack;
    }

    public interface QuickLoginListener {
        void onClick();
    }
}
