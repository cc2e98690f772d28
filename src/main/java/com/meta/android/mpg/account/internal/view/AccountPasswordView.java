/*
 * Wraps an account field and a password field in a vertical layout inflated from a resource. It
 * tells a LoginPanelListener whether both inputs pass their length checks. Each field's text
 * watcher recomputes its own flag and then calls updateLoginState, so the listener hears the
 * combined result after every edit. An optional random-account link forwards clicks to the
 * RandomAccountListener given to setRandomAccountOption. The getters return the field text, or an
 * empty string when a field is empty.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mpg.sdk.internal.core.modules.util.InputUtils;
import mpg.sdk.internal.core.modules.text.SimpleTextWatcher;
import app.click.ClickListener;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 账号密码输入组件的自定义封装
 */
public class AccountPasswordView extends LinearLayout {

    private EditText accountNameEt;
    private EditText passwordEt;
    private TextView randomAccountTv;

    /**
     * Both flags start false and change only inside the text watchers, so a listener registered
     * late gets no state until the next edit of either field.
     */
    private boolean accountValid;
    private boolean passwordValid;
    private LoginPanelListener loginListener;

    public AccountPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 触发监听器返回状态
     */
    private void updateLoginState() {
        if (loginListener != null) {
            // Both flags must hold: account "abcd" (4 chars) with password "abc12" (5 chars)
            // reports false, and one more password character makes it true.
            loginListener.onValidityChanged(accountValid && passwordValid);
        }
    }

    /**
     * 初始化视图组件
     */
    public void initView(Context context) {
        setOrientation(VERTICAL);
        inflate(context, ResourceUtil.getLayout("mpg_view_account_password"), this);

        // 绑定视图
        accountNameEt = findViewById(ResourceUtil.getId("et_account_name"));
        passwordEt = findViewById(ResourceUtil.getId("et_password"));
        randomAccountTv = findViewById(ResourceUtil.getId("tv_random_account"));

        // 监听账号输入框
        accountNameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An account needs at least 4 characters, so "abc" is rejected and "abcd"
                // accepted. There is no trimming, so spaces count.
                accountValid = !TextUtils.isEmpty(s) && s.length() >= 4;
                updateLoginState();
            }
        });

        // 监听密码输入框
        passwordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A password needs at least 6 characters, counted the same way as the account.
                passwordValid = !TextUtils.isEmpty(s) && s.length() >= 6;
                updateLoginState();
            }
        });

        randomAccountTv.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The listener is read at click time, so setRandomAccountOption may run after
                // initView or replace the listener later. With a null listener the click does
                // nothing.
                if (randomAccountListener != null) {
                    randomAccountListener.onRandomAccountClick();
                }
            }
        });

        InputUtils.setupPasswordInput(passwordEt);
    }

    private RandomAccountListener randomAccountListener;
    /**
     * 配置随机账号选项
     * @param isShow 是否显示随机账号按钮
     * @param randomAccountListener 点击事件监听
     */
    public void setRandomAccountOption(boolean isShow, RandomAccountListener randomAccountListener) {
        randomAccountTv.setVisibility(isShow ? VISIBLE : GONE);
        this.randomAccountListener = randomAccountListener;
    }

    /**
     * 获取账号输入框内容
     */
    public String getAccountName() {
        return TextUtils.isEmpty(accountNameEt.getText()) ? "" : accountNameEt.getText().toString();
    }

    /**
     * 获取密码输入框内容
     */
    public String getPasssword() {
        return TextUtils.isEmpty(passwordEt.getText()) ? "" : passwordEt.getText().toString();
    }

    public void setAccountEtHint(String hint) {
        if (accountNameEt != null) {
            accountNameEt.setHint(hint);
        }
    }

    public void setAccountEtText(String mAccountText) {
        if (accountNameEt != null) {
            // setText fires the text watcher, so the validity flag and the listener update as if
            // the user had typed. The argument must not be null, because its length is read for
            // the cursor.
            accountNameEt.setText(mAccountText);
            // 设置光标到文本末尾
            accountNameEt.setSelection(mAccountText.length());
        }
    }


    /**
     * 设置登录面板监听
     * @param loginListener 登录监听
     */
    public void setOnLoginPanelListener(LoginPanelListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setPasswordEtHint(String hint) {
        if (passwordEt != null) {
            passwordEt.setHint(hint);
        }
    }

    public void setPasswordEtText(String password) {
        if (passwordEt != null) {
            // Fires the password watcher like typing would; the password must not be null, because
            // its length is read next.
            passwordEt.setText(password);
            // 设置光标到文本末尾
            passwordEt.setSelection(password.length());
        }
    }

    /**
     * 随机账号按钮点击事件
     */
    public interface RandomAccountListener {
        void onRandomAccountClick();
    }
}
