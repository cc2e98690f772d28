/*
 * Presenter results: a loaded captcha or a failure message, and a check token that is null on
 * failure.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

import app.model.request.ClickWordRequest;
import app.ui.mvp.LoadView;

public interface CaptchaPresenterView extends LoadView {

    void onCaptchaLoaded(ClickWordRequest data, String failMessage);

    void onCaptchaChecked(String token);
}
