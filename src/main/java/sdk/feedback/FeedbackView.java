/*
 * Callback FeedbackPresenter uses to report a successful submission, on top of LoadView.
 */
package sdk.feedback;

import app.ui.mvp.LoadView;

interface FeedbackView extends LoadView {
    void showSubmitSuccess();
}
