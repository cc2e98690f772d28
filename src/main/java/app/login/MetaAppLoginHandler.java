/*
 * Login step that obtains credentials through a receiver login call and verifies them with the
 * inherited account check. The first attempt asks without the expired flag. A 401 failure either
 * asks again with the flag in token mode, or shows an expiry dialog that sends the user to the
 * login page and arms a foreground listener. When the app next comes to the foreground, the
 * listener removes itself and retries with the expired flag on the main thread. The
 * reloginListener field keeps at most one registered listener at a time.
 */
package app.login;

import app.analytics.EventReporter;
import app.lifecycle.ActivityMonitor;
import app.login2.AuthCallback;
import app.login2.LoginListener;
import app.meta.login.MetaAppLoginReceiver;
import app.gardero.GardeRoProvider;
import b.b.a.a.d.server.NetworkConfig;
import app.ui.dialog.CommonDialogFragment;
import app.ui.dialog.EmptyDialogListener;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import app.util3.ToastUtil;

public class MetaAppLoginHandler extends AccountCheckLoginHandler {
    private static final String TAG2 = "fGa";
    private ForegroundReloginListener reloginListener;

    @Override
    public void login(LoginContext context, LoginListener callback) {
        Logger.debug(TAG2, "In metaapp env=", context.activity);
        // Reports login type 2, the same value stored as login_type once credentials arrive.
        EventReporter.reportLogin("2", "", "");
        loginWithToken(context, callback, false);
    }

    @Override
    public void handleLoginError(LoginContext loginContext, LoginListener callback, int errorCode, String message) {
        // Only 401 gets a retry path; every other code goes straight to the listener as a failure.
        if (errorCode == 401) {
            if (NetworkConfig.getInstance().isTokenMode()) {
                loginWithToken(loginContext, callback, true);
            } else {
                showExpiredDialog(loginContext, callback);
            }
        } else {
            notifyLoginFail(callback, errorCode, message);
        }
    }

    private void loginWithToken(final LoginContext context, final LoginListener callback, final boolean isExpired) {
        MetaAppLoginReceiver.login(isExpired, new AuthCallback() {
            @Override
            public void onResult(boolean isLogin, String uuid, String sessionId, String dataSign) {
                Logger.debug(TAG2, "In metaapp user reveived=", uuid);
                // login_type is set before verification, so a later finishLogin call reads 2 from
                // the context.
                context.putExtra("login_type", "2");
                // The received uuid, session id and signature go to verification as they are;
                // isLogin is not consulted here.
                checkAccountStatus(context, callback, uuid, sessionId, dataSign);
            }

            @Override
            public void onFailure(int requestCode, String message) {
                Logger.debug(TAG2, "In metaapp env user received fail");
                notifyLoginFail(callback, requestCode, message);
            }
        });
    }

    private void notifyLoginFail(LoginListener callback, int errorCode, String message) {
        if (callback != null) {
            callback.loginFail(errorCode, message);
        }
    }

    private void showExpiredDialog(final LoginContext loginContext, final LoginListener finalLoginListener) {
        // Without an activity no dialog can be shown, so a toast and a direct switch to the login
        // page replace it, and the relogin listener is still armed.
        if (loginContext.activity == null) {
            ToastUtil.showDefault("您的账号信息已过期，请到【我的】页面重新登陆");
            GardeRoProvider.getSdk().switchToLoginPage();
            scheduleRelogin(loginContext, finalLoginListener);
            return;
        }
        Logger.info("弹窗提示账号过期");
        CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();

        builder.setTitle("提示");
        builder.setMessage("您的账号信息已过期，请重新登录");
        builder.setPositiveButton("重新登录", true);
        // Only a positive button is configured, and user and outside-touch cancelling are turned
        // off below; the page switch and relogin arming live in onDismissed.
        builder.setNegativeButton(null, false);

        builder.setListener(new EmptyDialogListener() {
            @Override
            public void onDismissed() {
                super.onDismissed();
                boolean switchResult = GardeRoProvider.getSdk().switchToLoginPage();
                // A failed switch only adds a toast; the relogin listener is armed either way.
                if (!switchResult) {
                    ToastUtil.showDefault("无法跳转到登录页，请到【我的】页面重新登陆");
                }
                scheduleRelogin(loginContext, finalLoginListener);
            }
        });

        builder.setReservedFlag(false);
        builder.setCancelableByUser(false);
        builder.setTouchOutsideCancelable(false);
        builder.show(loginContext.activity.getFragmentManager());
    }

    private void cancelRelogin() {
        if (reloginListener != null) {
            ActivityMonitor.getInstance().removeListener(reloginListener);
            reloginListener = null;
        }
    }

    private void scheduleRelogin(LoginContext loginContext, LoginListener finalLoginListener) {
        // Removing any earlier listener first keeps a single registration, so repeated expiry
        // dialogs do not stack retries.
        cancelRelogin();
        reloginListener = new ForegroundReloginListener(this, loginContext, finalLoginListener);
        ActivityMonitor.getInstance().addListener(reloginListener);
    }

    /**
     * Holds the handler, context and listener so the retry reuses the original login state.
     */
    private static class ForegroundReloginListener implements ActivityMonitor.ForegroundListener {
        private LoginContext loginContext;
        private LoginListener callback;
        private MetaAppLoginHandler handler;

        public ForegroundReloginListener(MetaAppLoginHandler loginHandler, LoginContext loginContext, LoginListener finalLoginListener) {
            this.handler = loginHandler;
            this.loginContext = loginContext;
            this.callback = finalLoginListener;
        }

        @Override
        public void onForeground() {
            // Unregisters before retrying, so a later foreground event does not start a second
            // attempt unless a new expiry re-arms it.
            this.handler.cancelRelogin();
            // The retry is posted to the main thread instead of running inside the foreground
            // callback.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("进入前台重新检测是否登录成功");

                    handler.loginWithToken(loginContext, callback, true);
                }
            });
        }

        @Override
        public void onBackground() {
        }
    }
}
