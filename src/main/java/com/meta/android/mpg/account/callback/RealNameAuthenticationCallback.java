/*
 * One method receives every real-name result; RealNameResult.isSuccess tells success from failure.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.RealNameResult;

/**
 * 实名认证（查询、弹窗、校验）的结果回调
 */
public interface RealNameAuthenticationCallback {

    void realNameAuthenticationResult(RealNameResult result);
}
