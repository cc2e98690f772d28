/*
 * Builds the feedback request body from the form values, the SDK init config, the package name and
 * device details, then sends it through FeedbackApi. A progress indicator is shown before the
 * request and dismissed on both success and failure. After that, the view shows either the success
 * dialog or the error message.
 */
package sdk.feedback;

import android.os.Build;

import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import sdk.core.SdkCore;
import app.storage.AgreementStore;
import app.util3.AppContext;
import app.util3.DeviceUtils;
import app.util3.StringUtil;

import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPresenter extends BasePresenter<FeedbackView> implements MvpView {

    private final FeedbackApi feedbackApi = new FeedbackApi();

    public FeedbackPresenter(FeedbackView view) {
        super(view);
    }

    public void submitFeedback(String problemType, String problemDesc, String image, String contact) {
        Map<String, Object> params = new HashMap<>();
        // 问题类型
        params.put("problemType", new String[]{problemType});
        params.put("origin", 8);
        // 问题描述
        params.put("problemDes", problemDesc);
        if (!StringUtil.isEmpty(image)) {
            params.put("images", new String[]{image});
        }
        params.put("contact", contact);
        params.put("gameId", SdkCore.getInstance().getInitConfig().gameId);
        params.put("gameName", SdkCore.getInstance().getInitConfig().gameName);
        params.put("packageName", AppContext.getContext().getPackageName());
        // The device id is added only after the user agreement has been accepted.
        if (AgreementStore.isAgreed(AppContext.getContext())) {
            params.put("onlyId", DeviceUtils.getOnlyId(AppContext.getContext()));
        }
        // Brand and model each pass through safeString and are joined with a single space.
        params.put("deviceName", StringUtil.safeString(Build.BRAND) + " " + StringUtil.safeString(Build.MODEL));
        params.put("systemVersion", Build.VERSION.RELEASE);
        showProgress("正在提交");
        feedbackApi.submit(params, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                dismissProgress();
                // view is checked for null in both callbacks before it is used.
                if (view != null) {
                    view.showSubmitSuccess();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissProgress();
                if (view != null) {
                    view.showToast(errMsg);
                }
            }
        });
    }

}
