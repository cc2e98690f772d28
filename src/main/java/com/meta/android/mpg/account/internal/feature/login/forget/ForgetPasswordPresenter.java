/*
 * Performs the server side of password recovery in three ordered requests: look up the phone bound
 * to an account, verify the SMS code sent to it, then reset the password. Each step stores what
 * the next one needs, the encrypted phone for verification and the returned sign code and account
 * for the reset, and calls back into the view on success so it can advance. Input errors and
 * failures are reported through showProgress, using the server message when it is not empty and a
 * fixed fallback text otherwise.
 */
package com.meta.android.mpg.account.internal.feature.login.forget;

import android.text.TextUtils;

import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.util3.Logger;
import app.analytics.EventReporter;
import app.account2.AccountService;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.PhoneBindInfo;
import com.meta.android.mpg.account.internal.data.model.SignCodeInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordView> implements MvpView {

    // 短信验证码校验结果
    private SignCodeInfo verifyResult;

    /**
     * Filled only by a lookup that finds a bound phone, and read directly by the dialog for the
     * SMS step and the success text; account holds the account the user typed.
     */
    public String maskedPhone;
    public String encryptedPhone;
    public String account;

    public ForgetPasswordPresenter(ForgetPasswordView view) {
        super(view);
    }

    /**
     * Loading is hidden on every outcome; when the server returns no data nothing is shown to the
     * user, the case is only logged and reported.
     */
    public void queryBoundPhone(String account) {
        showLoading();

        EventReporter.reportForgetPasswordCheckBind();

        AccountService.getInstance().queryBoundPhone(account, new ResultCallback<PhoneBindInfo>() {

            @Override
            public void onSuccess(PhoneBindInfo phoneBindInfo) {
                hideStatus();
                // 当没有手机号; 用户提示：该账户存在但没有绑定手机号
                if (phoneBindInfo != null) {
                    if (phoneBindInfo.bindPhone) {
                        // success
                        EventReporter.reportForgetPasswordCheckBindResult("success", "有绑定手机号");
                        maskedPhone = phoneBindInfo.phoneNumber;
                        encryptedPhone = phoneBindInfo.phoneNumberEncrypt;

                        // Qualified because the parameter account shadows the field.
                        ForgetPasswordPresenter.this.account = account;

                        if (view != null) {
                            view.onBoundPhoneFound(phoneBindInfo.phoneNumber);
                        }

                    } else {
                        // failed
                        EventReporter.reportForgetPasswordCheckBindResult("failed", "没有绑定手机号");
                        showProgress("该账户没有绑定手机号，无法找回密码");
                    }
                } else {
                    // dataError
                    Logger.warn("data error");
                    EventReporter.reportForgetPasswordCheckBindResult("failed", "接口请求异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportForgetPasswordCheckBindResult("failed", msg);
                hideStatus();
                showProgress(TextUtils.isEmpty(msg) ? "获取账号信息失败" : msg);
            }
        });

    }

    /**
     * 校验短信验证码
     *
     * @param smsCode 短信验证码
     */
    public void verifySmsCode(String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            showProgress("验证码不能为空");
            return;
        }

        // Returns without a message or request if no phone lookup has succeeded yet.
        if (TextUtils.isEmpty(encryptedPhone)) {
            Logger.warn("phone number is empty");
            return;
        }

        showLoading();

        // log
        EventReporter.reportForgetPasswordSmsVerify();

        AccountService.getInstance().verifyResetCode(encryptedPhone, smsCode, new ResultCallback<SignCodeInfo>() {
            @Override
            public void onSuccess(SignCodeInfo signCodeInfo) {
                // log
                EventReporter.reportForgetPasswordSmsVerifyResult("success", "验证码校验成功");

                // Kept for resetPassword, which needs both the sign code and the account it
                // carries.
                verifyResult = signCodeInfo;

                hideStatus();
                if (view != null) {
                    view.onVerifyCodeSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // log
                EventReporter.reportForgetPasswordSmsVerifyResult("failed", msg);

                hideStatus();
                showProgress(TextUtils.isEmpty(msg) ? "验证码校验失败" : msg);
            }
        });

    }

    /**
     * 重置密码弹窗界面 提交重设密码
     */
    public void resetPassword(String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            showProgress("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            showProgress("确认密码不能为空");
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            showProgress("确认密码不一致");
            return;
        }

        // Stops without a message if SMS verification has not succeeded, since the reset needs its
        // sign code.
        if (verifyResult == null) {
            Logger.warn("没有先检验验证码");
            return;
        }

        // log
        EventReporter.reportForgetPasswordResetPassword();

        // Sends the account returned by SMS verification, not the one typed in the first step.
        AccountService.getInstance().resetPassword(verifyResult.account, newPassword, verifyResult.signCode, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                // log
                EventReporter.reportForgetPasswordResetPasswordResult("success", "重设密码成功");

                hideStatus();
                if (view != null) {
                    view.onPasswordResetSuccess(verifyResult.account);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // log
                EventReporter.reportForgetPasswordResetPasswordResult("failed", msg);

                hideStatus();
                showProgress(TextUtils.isEmpty(msg) ? "重设密码失败" : msg);
            }
        });

    }

}
