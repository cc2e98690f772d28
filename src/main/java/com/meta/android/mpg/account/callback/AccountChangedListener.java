/*
 * An account switch delivers the new UserInfo; a logout delivers nothing.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.UserInfo;

/**
 * 账号切换与退出的监听
 */
public interface AccountChangedListener {

    void onAccountChanged(UserInfo userInfo);

    void onAccountLogout();
}
