/*
 * Chain step that may ask the user to bind a phone after login, depending on the init config's
 * needBindPhone value.
 */
package app.login;

import app.account.AccountManager;
import app.login2.LoginListener;
import com.meta.android.mpg.assistant.feature.bind.BindPhoneDialogFragment;
import sdk.core.SdkCore;

public class BindPhoneLoginHandler extends LoginHandler {

    @Override
    public void login(LoginContext context, LoginListener callback) {
        // Check bind phone configuration
        final int bindPhoneConfig = SdkCore.getInstance().getInitConfig().needBindPhone;
        // A value of 0, or an account that already has a bound phone, skips the dialog entirely.
        if (bindPhoneConfig == 0 || AccountManager.getInstance().getAccount().bindPhone) {
            proceedToNext(context, callback);
            return;
        }
        // Any nonzero value other than 2 makes the dialog forced: 1 gives force true, and 2 gives
        // false.
        boolean force = (bindPhoneConfig != 2);
        BindPhoneDialogFragment.showBindDialogWithCallback(context.activity.getFragmentManager(), false, "after_login",
                force, new BindPhoneDialogFragment.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // The chain continues whether or not binding succeeded.
                proceedToNext(context, callback);
            }
        }, callback);
    }
}
