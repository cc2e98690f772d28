/*
 * Callbacks through which the real-name presenter delivers the verification outcome to its view.
 */
package app.realname2;

import app.ui.mvp.LoadView;

public interface RechargeLimitView extends LoadView {

    /**
     * 查询成功
     */
    void onVerifyResult(boolean verifyResult);

    /**
     * 查询失败
     */
    void onVerifyFailed(String errorMessage);

}
