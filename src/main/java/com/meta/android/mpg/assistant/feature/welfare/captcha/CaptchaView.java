/*
 * Visual states each captcha layout shows while the dialog drives it.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

public interface CaptchaView {
    void showLoading();
    void hideLoading();
    void showError();
    void reset();
    void showSuccess();
}
