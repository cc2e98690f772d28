/*
 * Validates the entered name and ID number, reports analytics with the caller's extras, and asks
 * RealNameAuthManager to verify. It then reports the outcome, hides loading and passes the result
 * to the view.
 */
package app.realname.dialog;

import android.text.TextUtils;

import app.analytics.EventReporter;
import app.meta.realname.RealNameAuthManager;
import app.realname.RealNameRepository;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import java.util.Map;

public class RealNamePresenter extends BasePresenter<RealNameView> implements MvpView {
  public Map<String, Object> extras;

  public RealNamePresenter(RealNameView view) {
    super(view);
    new RealNameRepository();
  }

  private void reportResult(RealNameResult result, int from) {
    // The entry code becomes its enum description as the analytics path, and failures also carry
    // the returned message.
    String path =
        RealNameAuthFrom.getRightEnumType(from).getDesc();
    if (result.isSuccess()) {
      EventReporter.reportRealNameAuthenticationSuccess(path, extras);
    } else {
      EventReporter.reportRealNameAuthenticationFail(result.getReturnMsg(), path, extras);
    }
  }

  public void submitRealName(String realName, String identityNum, final int from) {

    // Checks run in order and stop at the first miss: empty fields, a name outside 2 to 15
    // characters, or an ID outside 15 to 18 characters, all bounds inclusive. For example, a
    // 16-character ID passes and a 14-character one fails. isEmpty runs first, so the length calls
    // never see null.
    if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(identityNum)) {
      showProgress(ResourceUtil.getString("mpg_error_name_no_input"));
      return;
    }
    if (realName.length() < 2 || realName.length() > 15) {
      showProgress(ResourceUtil.getString("mpg_error_name_too_short"));
      return;
    }
    if (identityNum.length() < 15 || identityNum.length() > 18) {
      showProgress(ResourceUtil.getString("mpg_error_no_too_short"));
      return;
    }

    showLoading();
    EventReporter.reportRealNameAuthentication(extras);
    RealNameAuthManager.getInstance()
        .verifyRealName(
            identityNum,
            realName,
            new RealNameAuthenticationCallback() {
              @Override
              public void realNameAuthenticationResult(RealNameResult realNameResult) {
                // Reporting and hiding the loader happen even when no view remains to receive the
                // result.
                reportResult(realNameResult, from);
                hideStatus();
                if (view != null) {
                  view.onRealNameResult(realNameResult);
                }
              }
            });
  }

  public void setExtras(Map<String, Object> extras) {
    this.extras = extras;
  }
}
