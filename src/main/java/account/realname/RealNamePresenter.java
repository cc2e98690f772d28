/*
 * Fetches real-name details from RealNameRepository and passes them to the view, showing the
 * loading state before the request and hiding it on either outcome.
 */
package account.realname;

import android.text.TextUtils;

import app.realname.RealNameRepository;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

public class RealNamePresenter extends BasePresenter<RealNameView> implements MvpView {

    private RealNameRepository repository;

    public RealNamePresenter(RealNameView mvpView) {
        super(mvpView);
        repository = new RealNameRepository();
    }

    public void loadAuthInfo(final boolean showLoading) {
        // The spinner appears only when asked for. The error text in onFailure is likewise shown
        // only for such visible loads.
        if (showLoading) showLoading();
        repository.fetchAuthDetail(new ResultCallback<RealNameResult.AuthInfo>() {
            @Override
            public void onSuccess(RealNameResult.AuthInfo authInfo) {
                hideStatus();
                // The view can be null by the time the callback runs, and a null result is dropped
                // after the spinner has already been hidden.
                if (view != null && authInfo != null) {
                    view.showAuthInfo(authInfo.getRealName(), authInfo.getCardNo());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideStatus();
                if (showLoading) {
                    // An empty or null errorMsg is replaced by a fixed fallback text.
                    showProgress(TextUtils.isEmpty(errorMsg) ? "获取实名信息失败" : errorMsg);
                }
            }
        });
    }
}
