/*
 * Actions captcha layouts send to their host: submit an answer, reload, or close.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

public interface CaptchaActionCallback {
    void submit(String data);
    void refresh();
    void close();
}
