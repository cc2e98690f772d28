/*
 * Checks the entered name and ID number, then asks PaymentManager to verify them and passes the
 * outcome to the view. An input error goes out through showProgress and stops the request. A valid
 * pair shows loading, reports an event and starts the check, whose callbacks hide loading before
 * calling the view.
 */
package app.realname2;

import android.text.TextUtils;

import app.analytics.EventReporter;
import app.pay.order.PaymentManager;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class RealNamePresenter extends BasePresenter<RechargeLimitView> implements MvpView {

    public RealNamePresenter(RechargeLimitView view) {
        super(view);
    }

    /**
     * 提交实名认证信息
     *
     * @param name   姓名
     * @param idCard 证件号
     */
    public void verifyRealName(String name, String idCard) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            showProgress(ResourceUtil.getString("mpg_error_name_no_input"));
            return;
        }

        // Length limits are inclusive: a name of 2 to 15 characters and an ID of 15 to 18 pass, so
        // a 14-character ID is rejected.
        if (name.length() < 2 || name.length() > 15) {
            showProgress(ResourceUtil.getString("mpg_error_name_too_short"));
            return;
        }

        if (idCard.length() < 15 || idCard.length() > 18) {
            showProgress(ResourceUtil.getString("mpg_error_no_too_short"));
            return;
        }

        showLoading();
        EventReporter.reportRealNameAuthentication(null);
        PaymentManager.getInstance().checkRealName(name, idCard, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                hideStatus();
                // The view can be gone by the time the callback arrives, so each callback checks
                // it.
                if (view != null) {
                    view.onVerifyResult(result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideStatus();
                if (view != null) {
                    view.onVerifyFailed(message);
                }
            }
        });
    }


}
