/*
 * Validates the phone number and SMS code, then calls `AccountService` for the two steps of the
 * bind dialog. `submitVerifyCode` checks a code for the currently bound phone through
 * `loginWithCode`, and `bindPhone` binds a number. Both stop with a toast on an empty phone or
 * code before showing loading or making a call. Each callback reports analytics and hides loading,
 * then either tells the view to advance or toasts the server message or a fallback.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.text.TextUtils;

import app.account2.AccountService;
import app.analytics.EventReporter;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> implements MvpView {

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
    }

    /**
     * The account returned on success is not used. Only the fact of success matters, and it
     * switches the view to the new-phone step.
     */
    public void submitVerifyCode(String phoneNumber, String verifyCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空");
            return;
        }

        // Loading is shown only after both checks pass. Each callback calls `hideStatus`, so
        // loading ends on success and on failure.
        showLoading();
        EventReporter.reportModifyBindSmsVerify();
        AccountService.getInstance().loginWithCode(phoneNumber, verifyCode, new ResultCallback<AccountInfo>() {
            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportModifyBindSmsVerifyResult("failed", msg);
                hideStatus();
                showToast(TextUtils.isEmpty(msg) ? "手机号校验失败" : msg);
            }

            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportModifyBindSmsVerifyResult("success", "");
                hideStatus();
                // The view can be null by the time the async result arrives, so it is checked
                // before use.
                if (view!=null) {
                    view.showNewPhoneInput(); // 设置新手机号处于绑定状态
                }
            }
        });
    }
    
    /**
     * `isModify` and `from` are final so the anonymous callback can capture them for the result
     * event.
     */
    public void bindPhone(final boolean isModify, String phoneNumber, String verifyCode, final String from) {
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空");
            return;
        }

        showLoading();
        EventReporter.reportBindPhone(isModify);
        // isModify and from affect only the analytics here. Both bind paths make the same
        // bindPhone call.
        AccountService.getInstance().bindPhone(phoneNumber, verifyCode, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportBindPhoneResult(isModify, "success", "", from);
                hideStatus();
                if (view!=null) {
                    view.onBindSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                EventReporter.reportBindPhoneResult(isModify, "failed", message, from);
                hideStatus();
                // Uses the server's message when there is one, otherwise a fixed fallback text.
                showToast(TextUtils.isEmpty(message) ? "绑定手机号失败" : message);
            }
        });

    }
}
