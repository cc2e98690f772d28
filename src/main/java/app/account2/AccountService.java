/*
 * Turns AccountApi calls into ResultCallback results for the SDK. Plain queries pass their results
 * through the notifyError and dispatchResult helpers inherited from DefaultCallbackHandler. Calls
 * that return MetaAccount go through AccountResponseHandler, which saves the phone, game token, an
 * optional new-user flag and the account through AccountManager before it calls back. logout,
 * which resetPassword also uses, removes a uuid's history row and cached game token on the shared
 * executor.
 */
package app.account2;

import android.text.TextUtils;

import app.dao.AccountDao;
import app.http.JsonResponseCallback;
import app.util3.AppContext;
import app.util3.ExecutorProvider;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.MetaAccount;
import com.meta.android.mpg.account.internal.data.model.PhoneBindInfo;
import com.meta.android.mpg.account.internal.data.model.SignCodeInfo;
import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

public class AccountService extends DefaultCallbackHandler {
    private static AccountService instance;

    /**
     * Set once in the private constructor, so every request from the singleton goes through the
     * same AccountApiImpl.
     */
    private final AccountApi api;

    public interface LogoutCallback {
        void onComplete();
    }

    private AccountService() {
        api = new AccountApiImpl();
    }

    public static AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * The result goes to dispatchResult without a success check here. queryBoundPhone, by
     * contrast, checks isSuccess first.
     */
    public void sendVerifyCode(VerifyCodeType type, String phone, final ResultCallback<Boolean> callback) {
        api.sendVerifyCode(type, phone, new JsonResponseCallback<ResponseResult<Boolean>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> result) {
                dispatchResult(callback, result);
            }
        });
    }

    /**
     * Passing the phone means the handler stores this number even when the response carries none.
     */
    public void bindPhone(String phone, String code, final ResultCallback<AccountInfo> callback) {
        api.bindPhone(phone, code, new AccountResponseHandler(callback, phone));
    }

    public void loginWithCode(String phone, String verifyCode, final ResultCallback<AccountInfo> callback) {
        api.loginWithCode(phone, verifyCode, new AccountResponseHandler(callback, phone));
    }

    /**
     * No phone is given, so a phone is stored only if the response's account info has one.
     */
    public void registerAccount(String account, String password, final ResultCallback<AccountInfo> callback) {
        api.registerAccount(account, password, new AccountResponseHandler(callback));
    }

    /**
     * This is the only entry point that saves the new-user flag. gameToken serves as the fallback
     * when the response has no combineToken, so the token sent is stored again.
     */
    public void checkLogin(String uuid, String sessionId, String gameToken, final ResultCallback<AccountInfo> callback) {
        api.checkLogin(uuid, sessionId, gameToken, new AccountResponseHandler(callback, true, gameToken));
    }

    public void fetchRandomAccount(final ResultCallback<String> callback) {
        api.fetchRandomAccount(new JsonResponseCallback<ResponseResult<String>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<String> result) {
                dispatchResult(callback, result);
            }
        });
    }

    /**
     * On success without data, and on a failure result, the response goes to this callback's own
     * onError, which forwards to notifyError. A failure result keeps the server's code and
     * message, while missing data gives -1.
     */
    public void resetPassword(String account, String password, String signCode, final ResultCallback<AccountInfo> callback) {
        api.resetPassword(account, password, signCode, new JsonResponseCallback<ResponseResult<MetaAccount>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<MetaAccount> result) {
                if (result.isSuccess()) {
                    if (result.data != null) {
                        // logout runs on the executor, so callback.onSuccess can fire before the
                        // history row and game token are gone. The returned account is reported
                        // but not saved as the current account.
                        logout(result.data.uuid, null);
                        if (callback != null) {
                            callback.onSuccess(result.data.myInfo);
                        }
                    } else {
                        onError(-1, "内部异常,获取数据异常");
                    }
                } else {
                    onError(result.code, result.message);
                }
            }
        });
    }

    /**
     * 登出操作
     */
    public void logout(final String uuid, final LogoutCallback callback) {
        // The delete and the token removal happen in order on the executor thread, and the
        // callback runs on that same thread after both. The stored current-account JSON is not
        // touched here.
        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccountDao.getInstance(AppContext.getApplication()).delete(uuid);
                AccountManager.getInstance().removeGameToken(uuid);

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public void cancelRequests() {
        api.cancelRequests();
    }

    /**
     * Looks up the game token cached for openId, which is null when none is stored. The plain
     * handler used here sets no new-user flag and no fallback token.
     */
    public void refreshLogin(final String openId, String authToken, final ResultCallback<AccountInfo> callback) {
        String gameToken = AccountManager.getInstance().getGameToken(openId);
        api.checkLogin(openId, authToken, gameToken, new AccountResponseHandler(callback));
    }

    public void verifyResetCode(String phoneEncrypt, String code, final ResultCallback<SignCodeInfo> callback) {
        api.verifyResetCode(phoneEncrypt, code, new JsonResponseCallback<ResponseResult<SignCodeInfo>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<SignCodeInfo> result) {
                dispatchResult(callback, result);
            }
        });
    }

    public void queryBoundPhone(String account, final ResultCallback<PhoneBindInfo> callback) {
        api.queryBoundPhone(account, new JsonResponseCallback<ResponseResult<PhoneBindInfo>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<PhoneBindInfo> result) {
                // A failure result is routed to onError with the server's code and message instead
                // of going to dispatchResult.
                if (result.isSuccess()) {
                    dispatchResult(callback, result);
                } else {
                    onError(result.code, result.message);
                }
            }
        });
    }

    public void fetchVipInfo(final ResultCallback<UserStatusInfo> callback) {
        // Requests only type 3 and reports the first element of the list. A failure result, null
        // data or an empty list gives -1 with a fixed message. Errors here go straight to the
        // callback rather than through notifyError.
        int[] types = new int[]{3};
        api.fetchVipInfo(types, new JsonResponseCallback<ResponseResult<List<UserStatusInfo>>>() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(ResponseResult<List<UserStatusInfo>> result) {
                if (result.isSuccess() && result.data != null && !result.data.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(result.data.get(0));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, "获取会员信息失败");
                    }
                }
            }
        });
    }

    public void loginWithPassword(String account, String password, final ResultCallback<AccountInfo> callback) {
        api.loginWithPassword(account, password, new AccountResponseHandler(callback));
    }

    public void loginWithToken(String gameToken, final ResultCallback<AccountInfo> callback) {
        api.loginWithToken(gameToken, new AccountResponseHandler(callback));
    }

    public void saveAccount(AccountInfo accountInfo) {
        AccountManager.getInstance().saveAccount(accountInfo);
    }

    /**
     * Its three constructors set, respectively, nothing extra, a known phone, or the new-user flag
     * plus a fallback token. shouldReportError returns false for every response this handler
     * receives.
     */
    private static class AccountResponseHandler extends JsonResponseCallback<ResponseResult<MetaAccount>> {
        private boolean mNewUser = false;
        private String mPhone;
        private final ResultCallback<AccountInfo> callback;
        private String defaultToken;

        @Override
        public boolean shouldReportError() {
            return false;
        }

        public AccountResponseHandler(ResultCallback<AccountInfo> callback) {
            this.callback = callback;
        }

        public AccountResponseHandler(ResultCallback<AccountInfo> callback, String phone) {
            this.callback = callback;
            this.mPhone = phone;
        }

        public AccountResponseHandler(ResultCallback<AccountInfo> callback, boolean isNewUser, String token) {
            this.callback = callback;
            this.mNewUser = isNewUser;
            this.defaultToken = token;
        }

        @Override
        public void onError(int code, String message) {
            if (callback != null) {
                callback.onFailure(code, message);
            }
        }

        @Override
        public void onSuccess(ResponseResult<MetaAccount> result) {
            // A null response is reported as -1 instead of failing on result.isSuccess().
            if (result == null) {
                onError(-1, "内部异常");
                return;
            }
            if (result.isSuccess()) {
                MetaAccount metaAccount = result.data;
                // A phone given to the constructor takes precedence. Only when none was given is
                // the phone number in the response used.
                if (TextUtils.isEmpty(mPhone) && metaAccount != null && metaAccount.myInfo != null && !TextUtils.isEmpty(metaAccount.myInfo.phoneNumber)) {
                    mPhone = metaAccount.myInfo.phoneNumber;
                }

                if (!TextUtils.isEmpty(mPhone)) {
                    AccountManager.getInstance().savePhone(mPhone);
                }

                if (metaAccount != null) {
                    AccountInfo accountInfo = metaAccount.myInfo;
                    if (accountInfo == null) {
                        onError(-1, "内部异常,获取数据异常");
                        return;
                    }
                    String uuid = accountInfo.uuid;
                    // Fills in the fallback token on the response object itself. For example,
                    // checkLogin with gameToken "g1" and a response without combineToken saves
                    // "g1" for that uuid.
                    if (metaAccount.combineToken == null) {
                        metaAccount.combineToken = defaultToken;
                    }
                    AccountManager.getInstance().saveGameToken(uuid, metaAccount.combineToken);
                    if (mNewUser) {
                        AccountManager.getInstance().saveNewUserFlag(uuid, metaAccount.gameNewUser);
                    }

                    // The token and flag are written before saveAccount, which notifies listeners
                    // synchronously, so listeners see the account before the caller's callback
                    // runs. Success with null account info, or with no data at all, gives -1.
                    AccountManager.getInstance().saveAccount(accountInfo);

                    if (callback != null) {
                        callback.onSuccess(accountInfo);
                    }
                } else {
                    onError(-1, "内部异常,获取数据异常");
                }
            } else {
                onError(result.code, result.message);
            }
        }
    }

}
