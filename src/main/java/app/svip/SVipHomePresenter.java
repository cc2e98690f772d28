/*
 * Presenter behind SVipHomeFragment: fetches svip welfare groups from its own WelfareRepository
 * and the user's svip info from AccountManager, and reports back only while the view reference is
 * non-null.
 */
package app.svip;

import app.account.AccountManager;
import app.ui.mvp.BasePresenter;
import app.welfare.WelfareRepository;

import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

public class SVipHomePresenter extends BasePresenter<SVipHomeView> implements SVipHomePresenterContract {
    private WelfareRepository welfareRepository;

    public SVipHomePresenter(SVipHomeView view) {
        super(view);
        welfareRepository = new WelfareRepository();
    }

    @Override
    public void loadWelfare() {
        // The loading state is cleared in both callbacks; on failure nothing else is shown, so the
        // welfare area keeps its previous content.
        showLoading();
        welfareRepository.fetchSvipWelfares(new ResultCallback<List<WelfareGroup>>() {
            @Override
            public void onSuccess(List<WelfareGroup> result) {
                hideStatus();
                if (view != null) {
                    view.showWelfare(result);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                hideStatus();
            }
        });
    }

    @Override
    public void loadVipInfo() {
        // Captured before the fetch so the result can be compared with the state held before it;
        // for example, cached false and fetched true passes true.
        boolean isVip = AccountManager.getInstance().isVip();

        AccountManager.getInstance().fetchUserInfo(new ResultCallback<SvipInfo>() {
            @Override
            public void onSuccess(SvipInfo result) {
                if (view != null && result != null) {
                    // true when the SVIP state differs from the cached one
                    view.setSvipState(!isVip == result.svip);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                if (view != null) {
                    // A failed fetch passes false, so the view still redraws its card but never
                    // refreshes menus.
                    view.setSvipState(false);
                }
            }
        });
    }
}
