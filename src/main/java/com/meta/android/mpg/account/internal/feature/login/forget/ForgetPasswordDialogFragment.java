/*
 * Runs a four-step password recovery wizard inside one dialog that cannot be cancelled by the
 * user: account plus image captcha, SMS code, new password, then a success screen. The UiState
 * enum orders the steps by key, and applyState swaps the matching layout into the container,
 * updates the title, button text and back arrow, then records the new current state. The Next
 * button dispatches on the current state to a submit method that reads that step's cached view and
 * hands the input to the presenter. The presenter's success callbacks each advance one step, and
 * the back arrow steps back or dismisses at the first step.
 */
package com.meta.android.mpg.account.internal.feature.login.forget;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.meta.login.AccountChangeNotifier;
import app.util3.ClickableText;
import app.account.AccountManager;
import app.analytics.EventReporter;
import app.services.ServiceProvider;
import app.login2.LoginListener;
import app.click.ClickListener;
import app.ui.mvp.BaseFragmentPresenter;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.CaptchaImageView;

public class ForgetPasswordDialogFragment extends BaseFragmentPresenter<ForgetPasswordPresenter> implements ForgetPasswordView {

    public static final String TAG = ForgetPasswordDialogFragment.class.getSimpleName();


    /**
     * 定义UI流程步骤
     */
    public enum UiState {
        /**
         * Keys must stay consecutive from 1, since nextState and preState step by one and look the
         * neighbour up with getByKey; the three strings are resource names resolved through
         * ResourceUtil.
         */
        IMAGE_CODE(1, "mpg_account_forget_password_image_code", "mpg_find_back_password", "mpg_next_step", true),
        SMS_CODE(2, "mpg_account_forget_password_sms_code", "mpg_find_back_password", "mpg_next_step", true),
        RESET_PASSWORD(3, "mpg_account_forget_password_reset", "mpg_reset_password", "mpg_submit", true),
        RESET_SUCCESS(4, "mpg_account_forget_password_reset_success", "mpg_reset_password", "mpg_go_login", false);

        UiState(int key, String layoutName, String titleStrResName, String nextBtnStrResName, boolean showBack) {
            this.key = key;
            this.layoutName = layoutName;
            this.titleStrResName = titleStrResName;
            this.nextBtnStrResName = nextBtnStrResName;
            this.showBack = showBack;
        }

        /**
         * Linear scan over the constants; returns null for any key outside 1 to 4.
         */
        public static UiState getByKey(int key) {
            for (UiState value : UiState.values()) {
                if (value.key == key) {
                    return value;
                }
            }
            return null;
        }

        private final int key;
        private final String layoutName;
        private final String titleStrResName;
        private final String nextBtnStrResName;
        private final boolean showBack;

        public int getKey() {
            return key;
        }

        /**
         * Returns the step with the next key, or null from RESET_SUCCESS; for example SMS_CODE (2)
         * gives RESET_PASSWORD (3).
         */
        public UiState nextState() {
            int nextKey = key + 1;
            if (nextKey > RESET_SUCCESS.key) {
                return null;
            }
            return UiState.getByKey(nextKey);
        }

        /**
         * Returns null from IMAGE_CODE, which goToPreviousState takes as the cue to close the
         * dialog.
         */
        public UiState preState() {
            int preKey = key - 1;
            if (preKey < IMAGE_CODE.key) {
                return null;
            }
            return UiState.getByKey(preKey);
        }
    }


    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvNext;
    private FrameLayout flContainer;

    /**
     * Step views keyed by UiState key, inflated once and reused, so text typed into a step
     * survives going back and forth; the submit methods read their input from here.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    /**
     * Starts at the first step; applyState updates it only after the new step's view is attached.
     */
    private UiState currentState = UiState.IMAGE_CODE;
    /**
     * Stays true when no arguments are supplied; when true, the account field is locked to the
     * logged-in account, the first two steps use the modify-password title, and finishing starts a
     * login.
     */
    private boolean isModify = true;

    /**
     * Read once when the fragment is constructed and used only to prefill the account when
     * isModify is true.
     */
    private final AccountInfo loginInfo = AccountManager.getInstance().getAccount();

    // =============================================================================================
    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("mpg_account_forget_password");
    }

    @Override
    protected boolean isCancelableByUser() {
        return false;
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Passes isModify through the arguments bundle so onCreate can read it back, then shows the
     * dialog under TAG.
     */
    public static void showForgetPassword(FragmentManager fm, boolean isModify) {
        ForgetPasswordDialogFragment forgetDialog = new ForgetPasswordDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("EXTRA_IS_MODIFY", isModify);
        forgetDialog.setArguments(arguments);
        forgetDialog.show(fm, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.isModify = getArguments().getBoolean("EXTRA_IS_MODIFY");
        }

        EventReporter.reportForgetPasswordShow(isModify);

    }

    @Override
    protected void initViews() {
        ivBack = getView().findViewById(ResourceUtil.getId("iv_back"));
        tvTitle = getView().findViewById(ResourceUtil.getId("tv_title"));
        tvNext = getView().findViewById(ResourceUtil.getId("tv_next"));
        flContainer = getView().findViewById(ResourceUtil.getId("fl_container"));

        ivBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                goToPreviousState();
            }
        });

        tvNext.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onNextClicked();
            }
        });

        // The four views must be bound before this call, since applyState writes to the title,
        // button and back arrow.
        applyState(UiState.IMAGE_CODE);
    }

    @Override
    protected ForgetPasswordPresenter createPresenter() {
        return new ForgetPasswordPresenter(this);
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    public void showProgress(String msg) {
        // the presenter's messages are input and server errors: a toast, not a progress dialog
        showToast(msg);
    }

    /**
     * Each of these callbacks advances exactly one step from currentState, so they rely on the
     * presenter answering only the request made by the step currently shown.
     */
    @Override
    public void onBoundPhoneFound(String maskedPhone) {
        applyState(currentState.nextState());
    }

    @Override
    public void onVerifyCodeSuccess() {
        applyState(currentState.nextState());
    }

    @Override
    public void onPasswordResetSuccess(String account) {
        applyState(currentState.nextState());
    }

    // =============================================================================================

    private void setupStateView(View rootView, UiState state) {
        // Runs every time a step is shown, not only after inflation, so listeners and prefilled
        // values are reapplied to the cached view.
        if (state == UiState.IMAGE_CODE) {
            // 刷新验证码图片
            rootView.findViewById(ResourceUtil.getId("btn_change")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CaptchaImageView ivImageCode = rootView.findViewById(ResourceUtil.getId("iv_image_code"));
                    ivImageCode.refreshCode();
                }
            });

            // 当前用户登陆后，不可进行编辑
            EditText etAccount = rootView.findViewById(ResourceUtil.getId("et_account"));
            // In modify mode the field is disabled and filled with the logged-in account, so the
            // lookup always uses that account.
            if (isModify) {
                etAccount.setEnabled(false);
                etAccount.setFocusable(false);
                etAccount.setText(this.loginInfo.account);
            }

        } else if (state == UiState.SMS_CODE) {
            SmsVerifyCodeView smsVerifyCodeView = rootView.findViewById(ResourceUtil.getId("sms_login_view"));
            smsVerifyCodeView.setVerifyCodeType(VerifyCodeType.FORGET_PASSWORD);
            // Both phone values are set by the presenter's successful lookup, which is the only
            // way to reach this step, so they match the last account queried.
            smsVerifyCodeView.setFixedPhone(this.presenter.encryptedPhone, this.presenter.maskedPhone);
        } else if (state == UiState.RESET_SUCCESS) {
            TextView tvContent = rootView.findViewById(ResourceUtil.getId("tv_content"));
            tvContent.setText(buildResetSuccessText());
        }
    }

    /**
     * Places the account saved during the phone lookup inside the congratulation sentence, calling
     * setColor right after appending it; the account passed to onPasswordResetSuccess is not used
     * here.
     */
    private CharSequence buildResetSuccessText() {
        ClickableText.Builder builder = new ClickableText.Builder();
        builder.appendText("恭喜你，操作成功，账号");
        builder.appendText(this.presenter.account);
        builder.setColor("#FF7222");
        builder.appendText("的新密码已经设置成功，请牢记");
        return builder.build();
    }

    /**
     * The header is set for the target step, then its view is swapped in, and only then does
     * currentState change.
     */
    private void applyState(UiState state) {
        tvTitle.setText(resolveTitle(state));
        tvNext.setText(ResourceUtil.getString(state.nextBtnStrResName));
        ivBack.setVisibility(state.showBack ? View.VISIBLE : View.GONE);

        showStateView(state);
        this.currentState = state;
    }

    /**
     * The back arrow is hidden on RESET_SUCCESS, so this only runs from the first three steps.
     */
    private void goToPreviousState() {
        UiState preState = currentState.preState();
        if (preState == null) {
            dismiss();
        } else {
            applyState(preState);
        }
    }

    private void showStateView(UiState state) {
        // Only one step view is attached at a time; removing first also detaches a cached view
        // before it is added again, since a view that already has a parent cannot be added twice.
        flContainer.removeAllViews();
        View stateView = viewCache.get(state.key);
        if (stateView == null) {
            stateView = View.inflate(getActivity(), ResourceUtil.getLayout(state.layoutName), null);
            viewCache.put(state.key, stateView);
        }
        setupStateView(stateView, state);

        flContainer.addView(stateView);
    }

    private String resolveTitle(UiState state) {
        boolean modifyTitle = state == UiState.IMAGE_CODE || state == UiState.SMS_CODE;
        // For example, with isModify true SMS_CODE shows mpg_modify_password, while RESET_PASSWORD
        // always shows mpg_reset_password.
        return ResourceUtil.getString(modifyTitle && isModify ? "mpg_modify_password" : state.titleStrResName);
    }


    private void onNextClicked() {
        if (currentState == UiState.IMAGE_CODE) {
            submitImageCode();
        } else if (currentState == UiState.SMS_CODE) {
            submitSmsCode();
        } else if (currentState == UiState.RESET_PASSWORD) {
            resetPassword();
        } else {
            // state end -> login
            dismiss();
            if (isModify) {
                ServiceProvider.getAuthService().loginWithScene(getActivity(), 2, true, new LoginListener() {
                    @Override
                    public void loginSuccess(UserInfo user) {
                        AccountChangeNotifier.getInstance().notifyAccountChanged(user);
                    }

                    @Override
                    public void loginFail(int errorCode, String msg) {

                    }
                });
            }
        }
    }

    private void submitImageCode() {
        // Checks run in order: account not empty, captcha text not empty, then a local comparison
        // with the code drawn by the CaptchaImageView; only when all pass is the server queried.
        View stateView = viewCache.get(UiState.IMAGE_CODE.key);
        EditText etAccount = stateView.findViewById(ResourceUtil.getId("et_account"));
        String accountStr = etAccount.getText().toString();
        if (TextUtils.isEmpty(accountStr)) {
            showToast("账号不能为空");
            return;
        }
        EditText etVerifyCode = stateView.findViewById(ResourceUtil.getId("et_verify_code"));
        String verifyCodeStr = etVerifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCodeStr)) {
            showToast("图片验证码不能为空");
            return;
        }

        CaptchaImageView ivImageCode = stateView.findViewById(ResourceUtil.getId("iv_image_code"));

        // equals is case-sensitive, so input differing from the drawn code only in letter case is
        // rejected.
        if (!verifyCodeStr.equals(ivImageCode.getCaptchaCode())) {
            showToast("图片验证码错误");
            return;
        }

        this.presenter.queryBoundPhone(accountStr);
    }

    private void submitSmsCode() {
        View stateView = viewCache.get(UiState.SMS_CODE.key);
        SmsVerifyCodeView smsVerifyCodeView = stateView.findViewById(ResourceUtil.getId("sms_login_view"));
        String verifyCode = smsVerifyCodeView.getVerifyCode();
        // Empty-code checking is left to the presenter.
        this.presenter.verifySmsCode(verifyCode);
    }

    private void resetPassword() {
        View stateView = viewCache.get(UiState.RESET_PASSWORD.key);
        EditText etNewPassword = stateView.findViewById(ResourceUtil.getId("et_new_password"));
        String newPassword = etNewPassword.getText().toString();

        EditText etPassword = stateView.findViewById(ResourceUtil.getId("et_password"));
        String confirmPassword = etPassword.getText().toString();

        // Both fields are sent as typed; emptiness and matching are checked by the presenter.
        this.presenter.resetPassword(newPassword, confirmPassword);
    }


}
