/*
 * Drives the real-name step inside login. start stores the handler and, when that handler has an
 * activity, opens the real-name dialog marked as coming from login. Only a successful result logs
 * completion, runs the handler's checkRealName and clears it. A failed result leaves the handler
 * stored.
 */
package app.meta.realname;

import app.login.RealNameLoginHandler;
import app.realname.dialog.RealNameDialogFragment;
import app.util3.Logger;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;

/**
 * 登录流程中的实名认证
 */
public class RealNameLoginFlow {

    public static final String LOG_TAG = "fsasGG";

    /**
     * Only one login task is held; a new start replaces any pending one.
     */
    private RealNameLoginHandler task;

    private RealNameLoginFlow() {
    }

    private static RealNameLoginFlow instance;

    public static RealNameLoginFlow getInstance() {
        if (instance == null) {
            synchronized (RealNameLoginFlow.class) {
                if (instance == null) {
                    instance = new RealNameLoginFlow();
                }
            }
        }
        return instance;
    }

    public void start(RealNameLoginHandler task) {
        this.task = task;
        if (this.task != null && this.task.getContext() != null && this.task.getContext().activity != null) {
            RealNameDialogFragment.showWithCallback(this.task.getContext().activity.getFragmentManager(),
                    RealNameAuthFrom.FROM_LOGIN.getFrom(), new RealNameDialogFragment.ResultCallback() {
                        @Override
                        public void onResult(RealNameResult result) {
                            // The result is dereferenced directly, so the dialog is expected to
                            // deliver a non-null result.
                            if (result.isSuccess()) {
                                //认证成功，调用后续流程
                                onAuthSuccess();
                            }
                        }
                    }, task.getCallback());
        }
    }

    private void onAuthSuccess() {
        Logger.debug(LOG_TAG, "实名认证完成");
        clearTask();
    }

    private void clearTask() {
        if (task != null) {
            task.checkRealName();
            // Clearing after the check makes a repeated success report a no-op.
            task = null;
        }
    }
}
