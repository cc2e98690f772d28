/*
 * Shows a dialog that binds a phone number to the current account. In modify mode it first checks
 * an SMS code sent to the phone already bound, then binds a new number.
 * `showBindDialogWithCallback` puts the flags into the arguments Bundle. `onCreate` reads them
 * back, and `initViews` finds the views and picks the starting `UiState`. The next button goes
 * through `submitVerify`, which calls the presenter according to `uiState`. The presenter answers
 * through `showNewPhoneInput`, which moves on to the new-phone step, or through `onBindSuccess`,
 * which closes the dialog. `setUiState` touches views, so it can only run once `initViews` has
 * found them.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountManager;
import app.analytics.EventReporter;
import app.click.ClickListener;
import app.event.EventBus;
import app.login2.LoginListener;
import app.gardero.SdkLocator;
import app.services.ServiceProvider;
import app.ui.mvp.BaseFragmentPresenter;
import sdk.core.SdkCore;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class BindPhoneDialogFragment extends BaseFragmentPresenter<BindPhonePresenter> implements BindPhoneView {

    /**
     * Chooses the first step. True starts at `MODIFY_BIND_PHONE_CONFIRM` and false starts at
     * `BIND_PHONE`. It is read from the arguments in `onCreate`.
     */
    private boolean isModify = false;

    public static final String TAG = BindPhoneDialogFragment.class.getSimpleName();
    private TextView titleView;
    private TextView descView;
    private SmsVerifyCodeView smsCodeView;
    private TextView nextButton;
    private ImageView closeButton;
    /**
     * Sets only whether the close button is visible. It defaults to true when the arguments lack
     * the key.
     */
    private boolean canClose;
    /**
     * The callback is held only on this instance, not in the arguments Bundle. It gets true after
     * a successful bind and false when the close button is pressed.
     */
    private ResultCallback resultCallback;
    /**
     * The current step. `submitVerify` branches on it, and only `setUiState` assigns it.
     */
    private UiState uiState;
    /**
     * Read once in `onCreate`. In the confirm step its `phoneNumber` is shown masked as the fixed
     * number to verify.
     */
    private AccountInfo userInfo;
    /**
     * Tags where the dialog was opened from. It defaults to "user_center", is passed to analytics
     * and the bind call, and is compared with "after_login" to decide whether switch-account
     * shows.
     */
    private String from;
    private TextView switchAccountView;
    private LoginListener loginListener;

    @Override
    protected void onFirstShow() {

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
    protected boolean isCancelableByUser() {
        return false;
    }

    @Override
    protected void initViews() {
        // Each view id is looked up by resource name through `ResourceUtil`.
        titleView = getView().findViewById(ResourceUtil.getId("tv_title"));
        descView = getView().findViewById(ResourceUtil.getId("tv_desc"));
        smsCodeView = getView().findViewById(ResourceUtil.getId("sms_code_view"));
        nextButton = getView().findViewById(ResourceUtil.getId("tv_next"));
        closeButton = getView().findViewById(ResourceUtil.getId("iv_close"));
        switchAccountView = getView().findViewById(ResourceUtil.getId("tvSwitchAccount"));

        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                submitVerify();
            }
        });

        // Closing reports false to the callback before dismissing, so the caller can tell a cancel
        // from a successful bind.
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                dismiss();
            }
        });
        
        // The dialog is dismissed before login starts, and the stored `loginListener` goes to the
        // login call. `resultCallback` is not called on this path.
        switchAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                dismiss();
                ServiceProvider.getAuthService().loginWithScene(getActivity(), 3, false, loginListener);
            }
        });
        
        // Visibility must be set here, after `onCreate` has filled `canClose` and `from`.
        closeButton.setVisibility(canClose?View.VISIBLE:View.GONE);
        switchAccountView.setVisibility(shouldHideSwitchAccount()?View.GONE:View.VISIBLE);
        // Must come after the views are found, because each state update writes to `titleView`,
        // `descView` and `smsCodeView`.
        setUiState(isModify ? UiState.MODIFY_BIND_PHONE_CONFIRM : UiState.BIND_PHONE);
    }
    
    /**
     * Both bind steps send the same request, and the flag is true only for the second step of
     * modify. In the confirm step the code is checked instead, and success comes back as
     * `showNewPhoneInput`.
     */
    private void submitVerify(){
        if(uiState == UiState.BIND_PHONE || uiState == UiState.MODIFY_BIND_HONE_BIND) {
            boolean bindToOldAccount = uiState == UiState.MODIFY_BIND_HONE_BIND;
            //绑定到新手机号
            presenter.bindPhone(bindToOldAccount, smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode(), from);
        }else if(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM) {
            //短信校验验证码
            presenter.submitVerifyCode(smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode());
        }
    }
    
    private boolean shouldHideSwitchAccount(){
        // The switch-account link shows only when all three hold: the helper is not ready,
        // needBindPhone is 2 (binding is forced), and from is "after_login".
        return SdkLocator.getHelper().isReady() || SdkCore.getInstance().getInitConfig().needBindPhone != 2 || !"after_login".equals(from);
    }
    
    /**
     * Opens a closable dialog with no result callback and no login listener.
     */
    public static void showBindDialog(FragmentManager fm, boolean isModify, String from){
        showBindDialogWithCallback(fm, isModify,from, true, null, null);
    } 
    
    /**
     * Flags travel in the Bundle so `onCreate` can read them, while the two callbacks are set
     * directly on the new instance before `show`.
     */
    public static void showBindDialogWithCallback(FragmentManager fm, boolean isModify, String from, boolean canClose, ResultCallback resultCallback, LoginListener loginListener) {
        BindPhoneDialogFragment dialog = new BindPhoneDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_MODIFY", isModify);
        args.putBoolean("EXTRA_CAN_CLOSE", canClose);
        args.putString("EXTRA_FROM", from);
        dialog.setArguments(args);
        dialog.setResultCallback(resultCallback);
        dialog.setLoginListener(loginListener);
        dialog.show(fm, BindPhoneDialogFragment.TAG);
    }
    

    /**
     * Views are updated from the new state first, and the field is assigned last.
     */
    private void setUiState(UiState uiState) {
        updateTitle(uiState);
        updateDesc(uiState);
        updateVerifyCodeView(uiState);
        this.uiState = uiState;
    }

    /**
     * The confirm step uses the `LOGIN` code type and a fixed masked number, so `userInfo` must be
     * non-null there. The other steps reset the view and clear the input. For example, after
     * confirm succeeds, `MODIFY_BIND_HONE_BIND` empties the field so a new number can be typed.
     */
    private void updateVerifyCodeView(UiState uiState) {
        smsCodeView.setVerifyCodeType(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM?VerifyCodeType.LOGIN:VerifyCodeType.BIND_PHONE);
        if (uiState == UiState.MODIFY_BIND_PHONE_CONFIRM) {
            smsCodeView.setFixedPhoneMasked(userInfo.phoneNumber, true);
        }else{
            smsCodeView.resetView();
            smsCodeView.clearPhoneInput();
        }
        smsCodeView.setPhoneEditTextHint(ResourceUtil.getString(uiState == UiState.MODIFY_BIND_PHONE_CONFIRM?"mpg_hint_phone_to_unbind":"mpg_hint_phone_new_to_bind"));
    }

    private void updateTitle(UiState uiState) {
        titleView.setText(ResourceUtil.getString(uiState.titleStrResName));
    }


    private void updateDesc(UiState uiState) {
        descView.setText(ResourceUtil.getString(uiState.descStrResName));
    }

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this);
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
    
    public void setLoginListener(LoginListener loginListener){
        this.loginListener = loginListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the field defaults, so `isModify` stays false and `canClose`
        // stays false. With arguments present, the read defaults are false, true and
        // "user_center".
        if(getArguments() != null){
            this.isModify = getArguments().getBoolean("EXTRA_IS_MODIFY", false);
            this.canClose = getArguments().getBoolean("EXTRA_CAN_CLOSE", true);
            this.from = getArguments().getString("EXTRA_FROM", "user_center");
        }
        this.userInfo = AccountManager.getInstance().getAccount();
        EventReporter.reportBindPhoneShow(isModify, from);
    }
    
    /**
     * Tells the caller first, then posts event 1004, shows a toast and dismisses.
     */
    @Override
    public void onBindSuccess() {
        if(resultCallback != null){
            resultCallback.onResult(true);
        }
        EventBus.getInstance().post(1004);
        showToast("成功绑定手机号");
        dismiss();
    }

    @Override
    public void showNewPhoneInput() {
        // 设置新手机号处于绑定状态
        setUiState(UiState.MODIFY_BIND_HONE_BIND);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("mpg_account_bind_phone");
    }

    /**
     * Each state carries a key, a title string name and a description string name. Both modify
     * steps share the same title.
     */
    public enum UiState {
        /**
         * 绑定手机
         */
        BIND_PHONE(1, "mpg_bind_phone", "mpg_bind_phone_desc"),

        /**
         * 修改绑定手机号，输入原手机号的验证码状态
         */
        MODIFY_BIND_PHONE_CONFIRM(2, "mpg_modify_phone", "mpg_input_phone_has_bind"),

        /**
         * 修改绑定手机号，输入新手机号的验证码状态
         */
        MODIFY_BIND_HONE_BIND(3, "mpg_modify_phone", "mpg_input_phone_new_to_bind");

        private int key;
        private String titleStrResName;
        private String descStrResName;

        UiState(int key, String titleStrResName, String descStrResName) {
            this.key = key;
            this.titleStrResName = titleStrResName;
            this.descStrResName = descStrResName;
        }

        /**
         * Scans the values in order and returns null for an unmatched key, such as 4.
         */
        public static UiState getByKey(int key) {
            for (UiState state : UiState.values()) {
                if (state.key == key) {
                    return state;
                }
            }
            return null;
        }

        public String getDescStrResName() {
            return descStrResName;
        }

        public int getKey() {
            return key;
        }

        public String getTitleStrResName() {
            return titleStrResName;
        }
    }

    /**
     * Reports whether the dialog ended with a bound phone.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }
}
