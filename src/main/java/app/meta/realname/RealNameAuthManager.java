/*
 * Runs real-name verification for the current account through three entry points: a dialog flow, a
 * direct ID-card submission to RealNameRepository, and a query of stored auth details. A
 * successful submission marks the local AccountInfo as verified, builds a 200 result from
 * AccountManager's uuid and age, and caches it as JSON under a prefix plus the uuid. Queries may
 * read that cache first and write it after a fresh fetch. A successful dialog result also triggers
 * a broadcast through RealNameNotifier. Codes used here are 5 for bad input or no activity and 4
 * for a failed query.
 */
package app.meta.realname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.account.AccountManager;
import app.lifecycle.ActivityTracker;
import app.gardero.GardeRoProvider;
import app.realname.RealNameRepository;
import app.realname.dialog.RealNameDialogFragment;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.JsonUtil;
import app.util3.Logger;
import app.util3.NumberUtil;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * 实名认证管理类
 */
public final class RealNameAuthManager {

    private static final String LOG_TAG = "";
    private final RealNameRepository service;

    private RealNameAuthManager() {
        service = new RealNameRepository();
    }

    /**
     * Holder idiom: the JVM builds the instance once, on the first getInstance call, without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final RealNameAuthManager instance = new RealNameAuthManager();
    }

    public static RealNameAuthManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 构建认证成功返回的结果
     *
     * @return result
     */
    private RealNameResult buildSuccessResult() {
        // The success result always reports verify status 1 and takes uuid and age from
        // AccountManager at call time.
        RealNameResult result = new RealNameResult(200, "real name authentication success");
        RealNameResult.AuthInfo authInfo = new RealNameResult.AuthInfo();
        authInfo.setVerifyStatus(1);
        authInfo.setUuid(AccountManager.getInstance().getUuid());
        authInfo.setAge(AccountManager.getInstance().getAccount().age);
        result.setData(authInfo);
        return result;
    }

    /**
     * The broadcast goes out before the caller's callback, and only for a successful result; a
     * null result is still forwarded to the callback.
     */
    private void handleAuthResult(RealNameResult result, RealNameAuthenticationCallback callback) {
        if (result != null && result.isSuccess()) {
            RealNameNotifier.notifyRealName();
        }
        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    private void notifyCallback(RealNameAuthenticationCallback callback, RealNameResult result){
        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    /**
     * 本地标记为已实名并更新年龄
     *
     * @param age 服务端返回的年龄
     */
    private void markVerified(String age) {
        AccountInfo info = AccountManager.getInstance().getAccount();
        info.realNameBound = true;
        // Example: "18" sets age 18. A negative parsed value keeps the previous age, while
        // realNameBound is set either way.
        int realAge = NumberUtil.parseInt(age);
        if (realAge >= 0) {
            info.age = realAge;
        }
    }

    public void startAuthDialog(Context context, RealNameAuthenticationCallback callback) {
        Activity act;
        // An Activity context is used directly; any other context falls back to the top tracked
        // activity.
        if (context instanceof Activity) {
            act = (Activity) context;
        } else {
            act = ActivityTracker.getInstance().getTopActivity();
        }
        if (act == null) {
            Logger.debug("activity is null");
            // Without an activity no dialog can be shown, so the caller gets code 5 at once.
            notifyCallback(callback, new RealNameResult(5, "activity is null"));
            return;
        }

        RealNameDialogFragment.showWithCallback(act.getFragmentManager(), RealNameAuthFrom.FROM_GAME.getFrom(), new RealNameDialogFragment.ResultCallback() {
            @Override
            public void onResult(RealNameResult result) {
                handleAuthResult(result, callback);
            }
        }, null);
    }

    public void verifyRealName(String idCard, String name, RealNameAuthenticationCallback callback) {
        // Both name and ID card must be non-empty; note this method takes the ID card first.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            notifyCallback(callback, new RealNameResult(5, "params is null or blank"));
            return;
        }
        service.saveAuth(idCard, name, new ResultCallback<String>() {
            @Override
            public void onSuccess(String age) {
                ((GardeRoProvider) null).getSdk().invokeRefreshUserInfo();
                // 本地标记为已实名
                markVerified(age);
                // markVerified runs first so the built result carries the age just returned by the
                // server.
                RealNameResult result = buildSuccessResult();
                notifyCallback(callback, result);
                // The cache is written after the callback, under the same uuid-based key that
                // queryRealNameInfo reads.
                CacheStore.put(AppContext.getContext(), "key_info_prefix" + AccountManager.getInstance().getUuid(), JsonUtil.toJson(result));
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug(LOG_TAG, "code:" + code + ">>message" + msg);
                notifyCallback(callback, new RealNameResult(code, msg));
            }
        });
    }

    /**
     * 查询实名认证信息
     *
     * @param cachePriority 是否优先使用缓存
     * @param callback 查询结果回调
     */
    public void queryRealNameInfo(boolean cachePriority, RealNameAuthenticationCallback callback) {
        // The cached path calls the callback without a null check, so callers asking for cache
        // priority must pass a non-null callback.
        if (cachePriority) {
            // The key follows the current uuid, so switching accounts never returns another user's
            // cached result.
            String cache = CacheStore.get(AppContext.getContext(), "key_info_prefix" + AccountManager.getInstance().getUuid(), "");
            if (!TextUtils.isEmpty(cache)) {
                // A cache hit returns at once and never contacts the server.
                RealNameResult result = JsonUtil.fromJson(cache, RealNameResult.class);
                callback.realNameAuthenticationResult(result);
                return;
            }
        }
        service.fetchAuthDetail(new ResultCallback<RealNameResult.AuthInfo>() {
            @Override
            public void onSuccess(RealNameResult.AuthInfo result) {
                // A successful call that returns no details is still treated as a failed query
                // with code 4.
                if (result != null) {
                    RealNameResult authResult = new RealNameResult(200, "real name info query success");
                    authResult.setData(result);
                    notifyCallback(callback, authResult);
                    CacheStore.put(AppContext.getContext(), "key_info_prefix" + AccountManager.getInstance().getUuid(), JsonUtil.toJson(authResult));
                } else {
                    notifyCallback(callback, new RealNameResult(4, "real name request failed"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug(LOG_TAG, "code:" + code + ">>message:" + msg);
                // The server's own code and message are only logged; the caller always sees code
                // 4.
                notifyCallback(callback, new RealNameResult(4, "real name request failed"));
            }
        });
    }
}
