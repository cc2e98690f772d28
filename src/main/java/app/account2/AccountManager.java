/*
 * Keeps the current account and per-user values in CacheStore key-value storage, and tells
 * registered listeners when an account is saved. saveAccount notifies listeners at once on the
 * caller's thread, then writes the account JSON, and optionally a history row, on the shared
 * executor. A getAccountInfo call made right after saveAccount can therefore still return the
 * previous account. Per-user values such as the game token, new-user flag and effective-user count
 * are kept under a key prefix joined to the uuid.
 */
package app.account2;

import android.app.Application;
import android.content.Context;

import app.dao.AccountDao;
import app.gardero.SdkLocator;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.ExecutorProvider;
import app.util3.JsonUtil;
import app.util3.StringUtil;

import com.meta.android.mpg.account.internal.data.model.AccountHistoryEntity;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;

import java.util.HashSet;
import java.util.Set;

public class AccountManager {
    public interface AccountListener {
        void onAccountChanged(AccountInfo accountInfo);
    }

    private static final String KEY_ACCOUNT_INFO = "meta_account_info";
    /**
     * Each per-user key is a prefix plus the uuid, so the game token for uuid "u1" is stored under
     * "meta_game_token_u1". The account JSON and the phone each use one global key.
     */
    private static final String KEY_META_GAME_TOKEN = "meta_game_token_";
    private static final String KEY_META_NEW_EFFECTIVE_USER = "meta_new_effective_user_";
    private static final String KEY_META_NEW_USER = "meta_new_user_";
    private static final String KEY_META_USER_PHONE = "meta_user_phone";

    /**
     * A HashSet, so registering the same listener twice keeps a single entry, and the order of
     * notification is not defined.
     */
    private final Set<AccountListener> listeners = new HashSet<>();
    private static AccountManager instance;

    /**
     * Creates the instance lazily on the first call, with no locking.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread. A listener must not add or remove listeners from inside the
     * callback, because that would change the set while it is being iterated.
     */
    private void notifyListeners(AccountInfo accountInfo) {
        for (AccountListener accountListener : listeners) {
            accountListener.onAccountChanged(accountInfo);
        }
    }

    /**
     * Overwrites only the stored account JSON with null; game tokens, flags, the phone and history
     * rows are all left in place.
     */
    public void clearAccount() {
        if (AppContext.getApplication() != null) {

            CacheStore.putString(AppContext.getApplication(), KEY_ACCOUNT_INFO, null);
        }
    }

    /**
     * Returns without notifying anyone when the account is null or no Application is available.
     * Listeners therefore hear about an account before its JSON has been written.
     */
    void saveAccount(final AccountInfo accountInfo) {
        final Context context = AppContext.getApplication();
        if (accountInfo == null || context == null) {
            return;
        }

        notifyListeners(accountInfo);

        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CacheStore.putString(context, KEY_ACCOUNT_INFO, JsonUtil.toJson(accountInfo));
                if (SdkLocator.getHelper().isAccountHistoryEnabled()) {
                    saveAccountCache(accountInfo);
                }
            }
        });
    }

    /**
     * Runs on the executor thread and updates the row found by uuid, or starts a new entity when
     * there is none. The session id goes into token and the avatar into extraInfo. The counter
     * rises by one on each save, so a stored 3 becomes 4.
     */
    private void saveAccountCache(AccountInfo accountInfo) {
        AccountDao accountDao = AccountDao.getInstance(AppContext.getApplication());

        AccountHistoryEntity entity = AccountDao.getInstance(AppContext.getApplication()).queryByUuid(accountInfo.uuid);
        if (entity == null) {
            entity = new AccountHistoryEntity();
        }
        entity.uuid = accountInfo.uuid;
        entity.token = accountInfo.sessionId;
        entity.nickName = accountInfo.nickname;
        entity.number += 1;
        entity.extraInfo = accountInfo.avatar;
        accountDao.save(entity);
    }

    public void addListener(AccountListener accountListener) {
        if (accountListener != null) {
            listeners.add(accountListener);
        }
    }

    public void removeGameToken(String uuid) {
        CacheStore.remove(AppContext.getApplication(), KEY_META_GAME_TOKEN + uuid);
    }

    public void saveEffectiveUserCount(String uuid, int count) {
        CacheStore.putInt(AppContext.getApplication(), KEY_META_NEW_EFFECTIVE_USER + uuid, count);
    }

    /**
     * An empty token is skipped, so the token saved earlier for that uuid stays in place.
     */
    void saveGameToken(String uuid, String gameToken) {
        if (!StringUtil.isEmpty(gameToken)) {
            CacheStore.putString(AppContext.getApplication(), KEY_META_GAME_TOKEN + uuid, gameToken);
        }
    }

    void saveNewUserFlag(String uuid, boolean gameNew) {
        CacheStore.putBoolean(AppContext.getApplication(), KEY_META_NEW_USER + uuid, gameNew);
    }

    /**
     * A single global entry rather than one per uuid, so the phone saved last replaces any earlier
     * one.
     */
    void savePhone(String phone) {
        CacheStore.putString(AppContext.getApplication(), KEY_META_USER_PHONE, phone);
    }

    /**
     * Returns -1 when no count has been stored, which tells an absent count apart from a stored
     * zero.
     */
    public int getEffectiveUserCount(String uuid) {
        return CacheStore.getInt(AppContext.getApplication(), KEY_META_NEW_EFFECTIVE_USER + uuid, -1);
    }

    public String getPhone() {
        return CacheStore.getString(AppContext.getApplication(), KEY_META_USER_PHONE, "");
    }

    public boolean isNewUser(String uuid) {
        return CacheStore.getBoolean(AppContext.getApplication(), KEY_META_NEW_USER + uuid, false);
    }

    /**
     * When there is no Application or no stored JSON, returns a freshly built empty AccountInfo
     * rather than null. Otherwise it returns whatever JsonUtil parses from the stored string.
     */
    public AccountInfo getAccountInfo() {
        Application context = AppContext.getApplication();
        AccountInfo accountInfo = new AccountInfo();
        if (context != null) {
            String accountStr = CacheStore.getString(context, KEY_ACCOUNT_INFO, null);
            if (accountStr != null) {
                accountInfo = JsonUtil.fromJson(accountStr, AccountInfo.class);
            }
        }
        return accountInfo;
    }

    /**
     * Uses the same key as saveGameToken, so openId must be the uuid the token was saved under.
     * Returns null when nothing is stored.
     */
    public String getGameToken(String openId) {
        return CacheStore.getString(AppContext.getApplication(), KEY_META_GAME_TOKEN + openId, null);
    }

    public void removeListener(AccountListener accountListener) {
        if (accountListener != null) {
            listeners.remove(accountListener);
        }
    }
}
