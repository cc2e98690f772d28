/*
 * Lists the purposes a verification code can be requested for.
 */
package com.meta.android.mpg.account.internal.data.model;

public enum VerifyCodeType {
    /**
     * 登录
     */
    LOGIN,

    /**
     * 找回密码
     */
    FORGET_PASSWORD,

    /**
     * 绑定手机号
     */
    BIND_PHONE
}
