/*
 * Collects a phone number and an SMS verification code, sends the code through AccountService and
 * throttles resends with a 60-second countdown on the button. Text watchers on both fields keep
 * phoneValid and codeValid current and push both together to the LoginPanelListener. A fixed
 * phone, set by setFixedPhone or setFixedPhoneMasked, locks the phone field and is used instead of
 * the field's text when sending and in getPhoneNumber. clearPhoneInput releases it.
 * setVerifyCodeType must be called before the send button is used, because the click handler reads
 * the type's name.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account2.AccountService;
import app.analytics.EventReporter;
import mpg.sdk.internal.core.modules.text.SimpleTextWatcher;
import app.util3.ToastUtil;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * 验证码登录输入组件的自定义封装
 */
public class SmsVerifyCodeView extends LinearLayout {

    private EditText phoneEt;
    private EditText verifyCodeEt;
    private TextView getCodeBtn;

    private boolean phoneValid = false;
    private boolean codeValid = false;
    private LoginPanelListener loginListener;
    /**
     * When non-empty, this number is sent instead of the field's text, which may show only a
     * masked or display form.
     */
    private String fixedPhone; // 固定手机号
    private VerifyCodeType verifyCodeType;

    public SmsVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 对手机号码进行中间打掩码处理
     * */
    private String maskPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            // Keeps the first 3 and last 4 digits, so "12345678901" becomes "123****8901". Any
            // other length, or empty input, gives an empty string, so the locked field shows
            // nothing.
            return phoneNumber.substring(0,3)+"****"+phoneNumber.substring(7,11);
        }
        return "";
    }

    /**
     * 触发监听器传递登录按钮状态
     */
    private void updateLoginState() {
        if (loginListener != null) {
            loginListener.onValidityChanged(phoneValid && codeValid);
        }
    }

    /**
     * Holds the running countdown. startCountDown cancels any previous timer and resetView cancels
     * and clears it, so an old timer stops writing the button text.
     */
    CountDownTimer countDownTimer;
    /**
     * 倒计时：重新发送验证码
     */
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        getCodeBtn.setEnabled(false);
        // Runs 60 s in total and ticks each second. onTick shows whole seconds left by integer
        // division, so 59400 ms shows 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(ResourceUtil.getStringWithArgs(
                        "mpg_get_verify_code_countdown", millisUntilFinished / 1000
                ));
            }

            @Override
            public void onFinish() {
                getCodeBtn.setText(ResourceUtil.getString("mpg_get_verify_code_again"));

                // 基于手机号长度重新决定按钮状态
                String currentPhone = phoneEt.getText().toString().trim();
                // The button is re-enabled only for exactly 11 trimmed characters in the field. A
                // masked fixed phone such as "123****8901" also has 11 characters and enables it.
                boolean validPhone = !TextUtils.isEmpty(currentPhone)
                        && currentPhone.length() == 11;
                getCodeBtn.setEnabled(validPhone);
            }
        }.start();
    }

    public void clearPhoneInput() {
        if (phoneEt != null) {
            // Clearing fixedPhone makes sends and getPhoneNumber read the editable field again.
            fixedPhone = null;   // 解除固定状态
            phoneEt.setEnabled(true);
            phoneEt.setText("");
            phoneEt.requestFocus();
        }
    }

    /**
     * 初始化视图组件
     */
    public void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayout("mpg_view_sms_verify_code"), this);

        // 绑定视图
        phoneEt = findViewById(ResourceUtil.getId("et_phone_number"));
        verifyCodeEt = findViewById(ResourceUtil.getId("et_verify_code"));
        getCodeBtn = findViewById(ResourceUtil.getId("btn_get_verify_code"));

        // 手机号监听器
        phoneEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone counts as valid at 11 or more characters. In fixed mode this checks
                // the displayed text, so a masked 11-digit number passes while an empty mask
                // fails.
                phoneValid = !TextUtils.isEmpty(s) && s.length() >= 11;
                updateLoginState();
            }
        });

        // 验证码监听器
        verifyCodeEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A code needs at least 4 characters.
                codeValid = !TextUtils.isEmpty(s) && s.length() >= 4;
                updateLoginState();
            }
        });

        // 获取验证码事件
        getCodeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fixed phone wins over the field. A shorter number shows a toast and sends
                // nothing, and the button stays enabled.
                String phone = TextUtils.isEmpty(fixedPhone) ? phoneEt.getText().toString() : fixedPhone;
                // 判断手机号是否合法
                if (phone.length() < 11) {
                    ToastUtil.show(getContext(), "请输入正确的手机号码");
                    return;
                }

                // 变更焦点
                verifyCodeEt.requestFocus();
                verifyCodeEt.setSelection(verifyCodeEt.getText().length());
                // Disabling before the request blocks repeat taps. Both failure paths turn the
                // button back on, while success keeps it off until the countdown finishes.
                getCodeBtn.setEnabled(false);
                EventReporter.reportSendSmsCode(verifyCodeType.name());

                // 请求发送验证码
                AccountService.getInstance().sendVerifyCode(verifyCodeType, phone, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // Any result other than true, including null, is treated as a failed send.
                        if (Boolean.TRUE.equals(result)) {
                            EventReporter.reportSendSmsCodeResult(verifyCodeType.name(), "success", "发送成功");
                            startCountDown();
                        } else {
                            EventReporter.reportSendSmsCodeResult(verifyCodeType.name(), "failed", "发送失败");
                            getCodeBtn.setEnabled(true);
                        }
                        ToastUtil.show(getContext(), Boolean.TRUE.equals(result) ? "验证码发送成功" : "验证码发送失败");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        getCodeBtn.setEnabled(true);
                        EventReporter.reportSendSmsCodeResult(verifyCodeType.name(), "failed", msg);
                        ToastUtil.show(getContext(), msg);
                    }
                });
            }
        });
    }

    /**
     * 设置固定手机号码
     */
    public void setFixedPhone(String fixedPhone,String displayPhone) {
        if (phoneEt != null) {
            this.fixedPhone = fixedPhone;
            phoneEt.setEnabled(false);
            phoneEt.setText(displayPhone);
        }
    }

    /**
     * 设置固定手机号码，可选择掩码显示
     */
    public void setFixedPhoneMasked(String fixedPhone,boolean isMask) {
        if (phoneEt != null) {
            this.fixedPhone = fixedPhone;
            phoneEt.setEnabled(false);
            // The masked text drives the phone watcher, while fixedPhone keeps the full number for
            // sending.
            phoneEt.setText(isMask?maskPhone(fixedPhone):fixedPhone);
        }
    }

    /**
     * 获取手机号码
     */
    public String getPhoneNumber() {
        // Returns the fixed number first, then the field's text, then an empty string.
        return TextUtils.isEmpty(fixedPhone) ? (TextUtils.isEmpty(phoneEt.getText())
                ? "" : phoneEt.getText().toString()) : fixedPhone;
    }

    /**
     * 获取验证码
     */
    public String getVerifyCode() {
        return TextUtils.isEmpty(verifyCodeEt.getText()) ? "" : verifyCodeEt.getText().toString();
    }

    /**
     * 重置
     */
    public void resetView() {
        // Clearing the fields fires the watchers, so the listener is told the panel is invalid.
        // fixedPhone and the enabled state of the phone field are left as they were.
        phoneEt.setText("");
        verifyCodeEt.setText("");
        getCodeBtn.setText(ResourceUtil.getString("mpg_get_verify_code"));
        getCodeBtn.setEnabled(true);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 登录状态监听
     */
    public void setOnLoginPanelListener(LoginPanelListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setPhoneEditTextHint(String hint) {
        if (phoneEt != null) {
            phoneEt.setHint(hint);
        }
    }

    public void setPhoneEtFocusChangeListener(OnFocusChangeListener listener) {
        if (phoneEt != null) {
            phoneEt.setOnFocusChangeListener(listener);
        }
    }

    public void setVerifyCodeEtFocusChangeListener(OnFocusChangeListener listener) {
        if (verifyCodeEt != null) {
            verifyCodeEt.setOnFocusChangeListener(listener);
        }
    }

    public void setVerifyCodeType(VerifyCodeType verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }
}
