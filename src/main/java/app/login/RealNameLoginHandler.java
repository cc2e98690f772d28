/*
 * Chain step that queries the user's real-name status and remaining play time, then either ends
 * login or hands control to a dialog or flow. login stores the context and listener on the
 * instance because the async callbacks read them. The dialog manager and the real-name flow also
 * read them through the getters, since they receive this handler. A failed or empty query does not
 * block login; it falls through to the age check and finishLogin. This handler completes login
 * itself and never calls proceedToNext.
 */
package app.login;

import account.dialog.AgeLimitDialogHelper;
import app.analytics.EventReporter;
import app.login2.LoginListener;
import app.meta.realname.ChildPlayingTimer;
import app.meta.realname.RealNameDialogManager;
import app.meta.realname.RealNameLoginFlow;
import app.realname.RealNameRepository;
import app.util3.Logger;

import com.meta.android.mpg.account.constants.RealNameCheckType;
import com.meta.android.mpg.account.internal.data.model.CheckResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * <p>
 * 处理实名登录逻辑
 */
public class RealNameLoginHandler extends LoginHandler {
    public static final String TAG = "GasssgGs";
    private final RealNameRepository repository = new RealNameRepository();

    /**
     * Set by login and read by the query callbacks and by outside code through getCallback.
     */
    private LoginListener callback;
    private LoginContext loginContext;

    @Override
    public void login(LoginContext context, LoginListener cb) {
        Logger.debug(TAG, "执行RealNameComplianceTaskHandler合规流程....");
        this.callback = cb;
        this.loginContext = context;

        checkRealName();
    }

    /**
     * Lets a caller replace the context without running login; the stored listener stays
     * unchanged.
     */
    public RealNameLoginHandler setContext(LoginContext context) {
        this.loginContext = context;
        return this;
    }

    public LoginListener getCallback() {
        return this.callback;
    }

    public LoginContext getContext() {
        return this.loginContext;
    }

    /**
     * 检查当前用户实名情况
     */
    public void checkRealName() {
        EventReporter.reportRealNameCompliance();
        repository.querySurplusTime(new ResultCallback<CheckResult>() {
            @Override
            public void onSuccess(CheckResult result) {
                if (result != null) {
                    EventReporter.reportRealNameCheckResult(result.getType());

                    // Passes the stored listener, so whatever branch is taken reports to the
                    // listener from the most recent login call.
                    handleCheckType(result, callback);
                } else {
                    proceedLogin();
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                EventReporter.reportRealNameComplianceFailed(errCode, message == null ? "" : message);
                // A failed query is reported and then treated like an absent result.
                proceedLogin();
            }
        });
    }

    /**
     * 校验实名类型
     */
    private void handleCheckType(CheckResult result, LoginListener loginListener) {
        RealNameCheckType checkType = RealNameCheckType.getCheckType(result.getType());

        // Branch order matters: a missing real name is handled first, and the age-limit check runs
        // before child limit and child playing, so an age limit hides those two results.
        if (checkType == RealNameCheckType.NO_REAL_NAME) {
            // 未实名
            handleNoRealName();
        } else if (AgeLimitDialogHelper.needsAgeLimit()) {
            AgeLimitDialogHelper.showUserAgeLimitDialog(loginContext, loginListener);
        } else if (checkType == RealNameCheckType.CHILD_LIMIT) {
            handleChildLimit(result.getMessage());
        } else if (checkType == RealNameCheckType.CHILD_PLAYING) {
            // Login finishes before the countdown starts, so a child gets in and the timer runs
            // with the remaining time from the result.
            finishLogin(loginContext, loginListener);
            ChildPlayingTimer.getInstance().startCountdown(result.getSurplusGameTime(), result.getMessage());
        } else {
            // Every other type, including unrecognised ones, finishes login directly.
            finishLogin(loginContext, loginListener);
        }
    }

    private void handleChildLimit(String msg) {
        EventReporter.reportRealNameLimitDialogShow(RealNameCheckType.CHILD_LIMIT.getType());
        // Passes this handler so the dialog manager can reach the stored context and listener.
        RealNameDialogManager.getInstance().showDialog(msg, this);
    }

    /**
     * 无实名结果时继续登录
     */
    private void proceedLogin() {
        if (AgeLimitDialogHelper.needsAgeLimit()) {
            AgeLimitDialogHelper.showUserAgeLimitDialog(loginContext, callback);
        } else {
            finishLogin(loginContext, callback);
        }
    }

    /**
     * 未实名流程
     */
    private void handleNoRealName() {
        RealNameLoginFlow.getInstance().start(this);
    }
}
