package com.meta.android.mpg.account.internal.view;

/**
 * 登录面板输入状态回调
 */
public interface LoginPanelListener {
    /**
     * 状态更新
     */
    void onValidityChanged(boolean isValid);
}
