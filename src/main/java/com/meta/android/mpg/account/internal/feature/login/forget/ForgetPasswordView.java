/*
 * Callbacks the presenter uses to move the recovery dialog to its next step.
 */
package com.meta.android.mpg.account.internal.feature.login.forget;

import app.ui.mvp.LoadView;

public interface ForgetPasswordView extends LoadView {

    void onBoundPhoneFound(String phoneNumber);

    void onVerifyCodeSuccess();

    void onPasswordResetSuccess(String account);
}
