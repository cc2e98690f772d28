/*
 * Keeps the current account, its game token and member info in one shared instance, and reacts to
 * account events. The constructor registers an event-bus listener and a listener on the
 * app.account2 AccountManager. When that layer reports a new account, the account and token are
 * copied here and a header provider is added, so later HTTP requests carry the uuid and either an
 * Authorization token or a sessionId. Bus events save age and real-name state back through
 * AccountService, or log out when a token fails. Getters fall back to the account layer only when
 * local fields are empty.
 */
package app.account;

import android.os.Bundle;
import android.text.TextUtils;

import app.account2.AccountManager.AccountListener;
import app.account2.AccountService;
import app.analytics.EventReporter;
import app.event.EventBus;
import app.event.EventListener;
import app.http.CommonHeaders;
import app.http.HeaderProvider;
import app.gardero.SdkLocator;
import b.b.a.a.d.server.NetworkConfig;
import app.services.ServiceProvider;
import app.dao.AccountDao;
import app.user.UserInfoLoader;
import app.util3.AppContext;
import app.util3.Logger;
import app.util3.StringUtil;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class AccountManager {

    /**
     * Starts as an empty AccountInfo rather than null, so getAccount, logout and saveAccountState
     * can read uuid before any login. getAccount swaps it for the stored account while uuid is
     * empty.
     */
    private AccountInfo account = new AccountInfo();
    /**
     * Game token sent as the Authorization header in token mode. Null means not loaded yet, and
     * getAuthorization then fetches it by uuid.
     */
    private String authorization = null;

    private String cachedPhone;

    /**
     * Set only by a successful fetchUserInfo, so isVip stays false until then.
     */
    private SvipInfo userInfo;

    private final AccountService repository = AccountService.getInstance();
    private final UserInfoLoader userInfoLoader = new UserInfoLoader();

    /**
     * 监听者：事件总线
     */
    private final EventListener eventListener = event -> {
        int code = event.getCode();
        Object data = event.getData();
        // Codes 1003 and 1101 pass a Bundle age through updateAge and then reach the shared 1001
        // save. Code 4001 reports the invalid token, and only when the SDK is ready does it log
        // out and set the auth service silent. All other codes are ignored.
        switch (code) {
            case 1003:
            case 1101:
                // A non-Bundle payload skips the age update, but the case still falls into the
                // save below.
                if (data instanceof Bundle) {
                    updateAge((Bundle) data);
                }
                // 更新年龄后同样标记实名状态
            case 1001:
                saveAccountState(true);
                break;
            case 4001:
                EventReporter.reportTokenInvalid();
                if (SdkLocator.getHelper().isSdkReady()) {
                    logout();
                    ServiceProvider.getAuthService().setSilentMode(true);
                }
                break;
        }
    };

    /**
     * 监听者：公共的http 请求头
     */
    private final HeaderProvider headerProvider = () -> {
        // A new map is built on each call, so header values follow the current account and token.
        // The uuid becomes an empty string when account is null. In token mode the Authorization
        // value is the raw field and stays null if no token was loaded.
        Map<String, String> headers = new HashMap<>();
        headers.put("uuid", account == null ? "" : account.uuid);
        if(NetworkConfig.getInstance().isTokenMode()) {
            headers.put("Authorization", authorization);
        } else {
            headers.put("sessionId", account != null ? account.sessionId : "");
        }
        return headers;
    };

    private final AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountChanged(AccountInfo account) {
            // Runs whenever the account layer reports a change. It replaces the local account,
            // reloads the token for the new uuid, re-adds the header provider, and asks
            // CloudArchiveManager to refresh member info with no callback.
            Logger.e("account changed:", account.toString());
            AccountManager.this.account = account;
            AccountManager.this.authorization = app.account2.AccountManager.getInstance().getGameToken(account.uuid);
            CommonHeaders.getInstance().addProvider(headerProvider);
            // 更新个人信息
            CloudArchiveManager.getInstance().fetchUserInfo(null);
        }
    };

    /**
     * Example: age 18 saves realNameBound true with age 18. A missing or non-positive age saves
     * false with age 0, since getInt returns 0 for an absent key.
     */
    private void updateAge(Bundle bundle) {
        int age = bundle.getInt("age");
        if (age > 0) {
            saveAgeInfo(true, age);
        } else {
            saveAgeInfo(false, 0);
        }
    }

    /**
     * Runs once, through Holder. Checking isRegistered first, and removing accountListener before
     * adding it, keep either listener from being added twice.
     */
    private AccountManager() {
        // 监听账号变化
        if (!EventBus.getInstance().isRegistered(eventListener)) {
            EventBus.getInstance().register(eventListener);
        }
        app.account2.AccountManager.getInstance().removeListener(accountListener);
        app.account2.AccountManager.getInstance().addListener(accountListener);
    }

    /**
     * Holder is loaded on the first call, so the constructor's listener registration happens at
     * that point.
     */
    public static AccountManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 登出
     */
    public void logout() {
        // Clears only the in-memory token and the stored token for the current uuid. The account
        // object stays, so isAccountReady and getUuid still report it.
        authorization = null;
        if (!TextUtils.isEmpty(account.uuid)) {
            app.account2.AccountManager.getInstance().removeGameToken(account.uuid);
        }
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo(final ResultCallback<SvipInfo> callback) {
        // Stores the result in userInfo before forwarding it. A failure passes through unchanged
        // and leaves any earlier userInfo in place. The caller's callback may be null.
        userInfoLoader.load(new ResultCallback<SvipInfo>() {
            @Override
            public void onSuccess(SvipInfo result) {
                userInfo = result;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public void loginByCode(String phone, String code, final ResultCallback<AccountInfo> callback) {
        // Passes phone and code straight to repository.loginWithCode with the caller's
        // callback.
        repository.loginWithCode(phone, code, callback);
    }

    public void checkLogin(String uuid, String sessionId, final String gameToken, final ResultCallback<AccountInfo> callback) {
        // On success the given gameToken becomes the authorization used by later headers. The
        // returned AccountInfo is not kept here, so account changes only through the account
        // listener.
        repository.checkLogin(uuid, sessionId, gameToken, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo result) {
                authorization = gameToken;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public boolean isAccountReady() {
        // Every check goes through getAccount, so an empty uuid triggers a reload from the account
        // layer before sessionId is tested.
        return getAccount() != null
                && !TextUtils.isEmpty(getAccount().uuid)
                && !TextUtils.isEmpty(getAccount().sessionId);
    }

    public boolean isNewUser() {
        // An empty uuid returns false without asking the account layer.
        if (!StringUtil.isEmpty(getAccount().uuid)) {
            return app.account2.AccountManager.getInstance().isNewUser(account.uuid);
        }
        return false;
    }

    public void resetAccount() {
        // Replaces the account with an empty one rather than null, so uuid reads elsewhere keep
        // working, then clears the account layer. authorization and userInfo are left untouched.
        account = new AccountInfo();
        app.account2.AccountManager.getInstance().clearAccount();
    }

    /**
     * 获取 session id
     */
    public String getSessionId() {
        return account != null ? account.sessionId : "";
    }

    public String getAuthorization() {
        if (authorization == null) {
            // Loaded by uuid only while the field is null. A null result reaches the caller as an
            // empty string but stays null here, so the next call tries the lookup again.
            authorization = app.account2.AccountManager.getInstance().getGameToken(account.uuid);
        }
        return authorization == null ? "" : authorization;
    }

    public int getAccountStatus() {
        // Example: an empty uuid returns 0 with no lookup. Otherwise the count comes from the
        // account layer for that uuid.
        if (!StringUtil.isEmpty(getAccount().uuid)) {
            return app.account2.AccountManager.getInstance().getEffectiveUserCount(getAccount().uuid);
        }
        return 0;
    }


    public String getCachedPhone() {
        // Kept after the first non-empty read. An empty result is fetched again on every call.
        if (TextUtils.isEmpty(cachedPhone)) {
            cachedPhone = app.account2.AccountManager.getInstance().getPhone();
        }
        return cachedPhone;
    }

    /**
     * 本地是否有缓存数据
     */
    public boolean hasCachedData() {
        // True when AccountDao holds at least one stored row.
        return AccountDao.getInstance(AppContext.getContext()).count() > 0;
    }

    public boolean isLoggedIn() {
        // Reads the local flag as it stands, without the reload that getAccount performs.
        return account != null && account.realNameBound;
    }

    public boolean isVip() {
        return userInfo != null && userInfo.svip;
    }

    /**
     * 获取当前账号，uuid 为空时从账号数据层读取
     */
    public AccountInfo getAccount() {
        // Only an empty uuid triggers the reload, so an account that has a uuid is returned as it
        // is.
        if (TextUtils.isEmpty(account.uuid)) {
            account = app.account2.AccountManager.getInstance().getAccountInfo();
        }
        return account;
    }

    public String getUuid() {
        // Unlike getAccount, this does not reload, so it can return an empty uuid before the
        // account layer has reported an account.
        return account != null ? account.uuid : "";
    }

    public void clearRepository() {
        repository.cancelRequests();
    }

    public SvipInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 单例容器
     */
    private static class Holder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    /**
     * 修改账号实名验证状态并保存
     *
     * @param verified true 已实名, false 未实名
     */
    private void saveAccountState(boolean verified) {
        // Saves the whole account object, so any other fields changed locally are written too.
        account.realNameBound = verified;
        repository.saveAccount(account);
    }

    private void saveAgeInfo(boolean verified, int age) {
        account.realNameBound = verified;
        account.age = age;
        repository.saveAccount(account);
    }

}
