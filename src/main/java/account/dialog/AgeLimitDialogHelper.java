/*
 * Decides from the init config and the cached account whether the underage dialog is due after
 * login, and shows that dialog on the login activity. showUserAgeLimitDialog only logs a warning
 * and returns when the context, its activity or the age-limit config is missing; in those cases
 * the listener is never handed to the dialog.
 */
package account.dialog;

import android.app.Activity;

import app.login.LoginContext;
import app.login2.LoginListener;
import app.util3.Logger;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.shared.data.model.InitConfig;

import app.account.AccountManager;
import sdk.agelimit.AgeLimitDialog;
import sdk.core.SdkCore;

public class AgeLimitDialogHelper
{
    /**
     * 显示未成年人登录弹框
     */
    public static void showUserAgeLimitDialog(LoginContext loginContext, LoginListener loginListener)
    {
        if (loginContext == null)
        {
            Logger.warn("showUserAgeLimitDialog request is null");
            return;
        }

        Activity activity = loginContext.activity;
        if (activity != null)
        {
            InitConfig.SwitchConfig ageLimit = SdkCore.getInstance().getInitConfig().ageLimit;
            if (ageLimit != null)
            {
                AgeLimitDialog.showAgeLimit(activity.getFragmentManager(), ageLimit.text, loginListener);
            } else
            {
                Logger.warn("showUserAgeLimitDialog ageLimit is null");
            }
        } else
        {
            Logger.warn("showUserAgeLimitDialog activity is null");
        }
    }

    /**
     * 判断登录后是否需要弹出年龄限制弹框
     *
     * @return true 登录完应该弹框的
     */
    public static boolean needsAgeLimit()
    {
        InitConfig.SwitchConfig ageLimit = SdkCore.getInstance().getInitConfig().ageLimit;

        AccountInfo account = AccountManager.getInstance().getAccount();
        int age = account == null ? 0 : account.age;
        boolean isBindRealName = account != null && account.realNameBound;
        // All four conditions must hold: config present, switch on, real name bound, and age below
        // the threshold. With no account, age falls back to 0 but bound is false, so the result is
        // false. Example: threshold 18, bound, age 16 gives true; age 18 gives false.
        return ageLimit != null && ageLimit.switchOn && isBindRealName && age < ageLimit.threshold; //登录成功以后是否展示防沉迷弹框
    }
}
