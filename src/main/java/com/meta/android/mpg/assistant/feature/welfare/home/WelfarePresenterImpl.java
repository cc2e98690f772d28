/*
 * Loads welfare groups and joins activities through WelfareRepository, and sends every outcome to
 * the WelfareView. checkCaptchaAndJoin asks the repository whether verification is needed. If so,
 * it asks the view to show a captcha, and the entered word comes back through joinWelfare. If not,
 * or if the check fails, it joins at once with a null captcha. joinWelfare and loadWelfareList
 * show loading before their request, and both callbacks hide it first. Each view call is guarded
 * by a null check on view.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.text.TextUtils;

import app.ui.mvp.BasePresenter;
import app.welfare.WelfareRepository;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

import app.analytics.EventReporter;

public class WelfarePresenterImpl extends BasePresenter<WelfareView> implements WelfarePresenter {

    private WelfareRepository repository;

    /**
     * Holds the list from the most recent successful load.
     */
    private List<WelfareGroup> welfareGroups;

    public WelfarePresenterImpl(WelfareView view) {
        super(view);
        repository = new WelfareRepository();
    }

    @Override
    public void joinWelfare(final WelfareInfo item, final String captcha) {
        // A null item returns before the loading indicator is shown.
        if (item == null) {
            return;
        }
        showLoading();
        repository.joinActivity(item.activityId, captcha, new ResultCallback<WelfareJoinInfo>() {
            @Override
            public void onSuccess(WelfareJoinInfo data) {
                // The reported flag is whether a captcha was sent, that is, whether captcha is
                // non-null.
                hideStatus();
                // 记录点击领取福利按钮行为，上报
                EventReporter.reportJoinResult(item, captcha != null, true, null);
                showToast(ResourceUtil.getString("mpg_receive_success"));
                if (view != null) {
                    view.onJoinSuccess(data, item.activityId);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideStatus();
                // 记录点击领取福利按钮行为，上报
                EventReporter.reportJoinResult(item, captcha != null, false, errorMsg);
                // Error code 1100 opens the real-name dialog and shows no toast. Any other code
                // shows a toast only when its message is non-empty.
                if(errorCode==1100){
                    if(view!=null){
                        view.showRealNameDialog(item);
                    }
                }else{
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showToast(errorMsg);
                    }
                }
            }
        });
    }

    @Override
    public void loadWelfareList() {
        showLoading();
        repository.fetchWelfareList(new ResultCallback<List<WelfareGroup>>() {
            @Override
            public void onSuccess(List<WelfareGroup> data) {
                hideStatus();
                welfareGroups = data;
                if(view!=null){
                    view.showWelfareList(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the view's list is not touched, so whatever was shown before stays.
                // The error message is shown only when it is non-empty.
                hideStatus();
                if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void checkCaptchaAndJoin(final WelfareInfo item) {
        if (item == null) {
            return;
        }
        // No loading indicator is shown during this check; joinWelfare shows one when the join
        // starts.
        repository.judgeGameVerify(item.activityId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A null Boolean counts as false, so the item is joined without a captcha.
                if (data != null && data) {
                    // 需要验证码
                    if (view != null) {
                        view.showCaptcha(item);
                    }
                }else{
                    joinWelfare(item,null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // 失败了直接调用接口
                joinWelfare(item,null);
            }
        });
    }
}
