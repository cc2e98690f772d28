/*
 * Shows the locked-account dialog for a login error code, choosing its title and analytics tag
 * from that code, and tells callers which codes count as a lock.
 */
package account.dialog;

import android.app.Activity;

import app.analytics.EventReporter;
import app.login2.LoginListener;
import app.ui.dialog2.UserLockedDialog;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * 账号锁定弹框
 */
public class AccountLockDialog
{
    /**
     * Reports the event before showing the dialog. Code 3009 replaces the default title, code
     * 30091 replaces the default event tag, and any other code keeps both defaults.
     */
    public static void show(Activity activity, int code, String msg, LoginListener listener)
    {
        String title = ResourceUtil.getString("mpg_prompt");
        String eventTag = "账号锁定";

        if (code == 3009) {
            title = ResourceUtil.getString("mpg_system_notice");
        } else if (code == 30091) {
            eventTag = "multi_account_login";
        }

        EventReporter.reportUserAuthorizeResult(eventTag);
        UserLockedDialog.show(activity, title, msg, listener);
    }

    /**
     * Accepts exactly the two codes that show() handles specially.
     */
    public static boolean isAccountLockCode(int code)
    {
        return code == 3009 || code == 30091;
    }
}
