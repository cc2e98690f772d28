/*
 * Steps the presenter asks the bind dialog to take after a result.
 */
package com.meta.android.mpg.assistant.feature.bind;

import app.ui.mvp.LoadView;

public interface BindPhoneView extends LoadView {

    void showNewPhoneInput();

    void onBindSuccess();
}
