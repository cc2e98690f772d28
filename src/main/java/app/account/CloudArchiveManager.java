/*
 * Holds member status info, keeps a copy cached per uuid, and opens the cloud archive web page.
 * openCloudArchive sets pendingArchive before opening the page. The foreground listener added in
 * the constructor clears that flag on the next return to the foreground, refetches the info and
 * posts event 5003. fetchUserInfo stores each successful result in memory and in UserInfoCache,
 * and getUserInfo reads that cache when memory holds nothing.
 */
package app.account;

import app.account2.AccountService;
import sdk.core.SdkCore;
import app.event.EventBus;
import app.lifecycle.ActivityMonitor;
import sdk.report.ControlFlags;
import app.storage.UserInfoCache;
import app.util3.ActivityNavigator;
import app.util3.AppContext;
import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;
import com.meta.android.mpg.shared.data.model.EntryUrlRegistry;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.net.URLEncoder;

/**
 * 管理云存档的功能
 */
public class CloudArchiveManager {

    private final AccountService repository = AccountService.getInstance();
    /**
     * Null until it is fetched or read from UserInfoCache.
     */
    private UserStatusInfo userInfo;

    // 已打开云存档页面，回到前台时需刷新
    private boolean pendingArchive = false;


    /**
     * 监听者：回到前台
     */
    private ActivityMonitor.ForegroundListener archiveListener = new ActivityMonitor.ForegroundListener() {

        @Override
        public void onForeground() {
            // The flag is cleared before the refetch, so a later foreground switch without a new
            // page open does nothing.
            if (pendingArchive) {
                pendingArchive = false;
                fetchUserInfo(null);
                EventBus.getInstance().post(5003);
            }
        }

        @Override
        public void onBackground() {
        }
    };

    /**
     * The listener is added once, because the instance is only built through Holder.
     */
    private CloudArchiveManager() {
        ActivityMonitor.getInstance().addListener(archiveListener);
    }

    public static CloudArchiveManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 单例容器
     */
    private static class Holder {
        private static final CloudArchiveManager INSTANCE = new CloudArchiveManager();
    }

    /**
     * 获取用户信息（带本地缓存）
     */
    public UserStatusInfo getUserInfo() {
        String uuid = AccountManager.getInstance().getUuid();
        // A cache miss leaves userInfo null, so the next call looks up the cache again.
        if (userInfo == null && uuid != null) {
            UserStatusInfo cachedUserInfo = UserInfoCache.get(uuid);
            userInfo = cachedUserInfo;
        }
        return userInfo;
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo(final ResultCallback<UserStatusInfo> callback) {
        repository.fetchVipInfo(new ResultCallback<UserStatusInfo>() {
            @Override
            public void onSuccess(UserStatusInfo info) {
                // The uuid is read when the response arrives, so the cache entry is stored under
                // whichever account is current at that moment.
                userInfo = info;
                // 存一份缓存
                String uuid = AccountManager.getInstance().getUuid();
                if (uuid != null) {
                    UserInfoCache.put(uuid, info);
                }
                if (callback != null) {
                    callback.onSuccess(info);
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

    /**
     * 打开云存档页面
     */
    public void openCloudArchive() {
        // Set before navigation, so the return to the foreground triggers the refresh in
        // archiveListener.
        pendingArchive = true;
        EntryUrlRegistry cfg = SdkCore.getInstance().getEntryRegistry();
        String urlVip = cfg.getEntry(55).url;

        String urlCouponWrapper = cfg.getEntry(115).url;


        // Uses entry 115 when the gift-coupon check flag is on and entry 55 otherwise, then
        // appends source and game id as a query string.
        String urlLanding = ControlFlags.isGiftCouponClaimVerifyEnabled() ? urlCouponWrapper : urlVip;
        String gameInBackgroundReportChannel = SdkCore.getInstance().getInitConfig().gameId;
        String urlLandingParams = urlLanding + "?source=cloud_archive&gameid=" + gameInBackgroundReportChannel;

        String urlEncoded = urlLandingParams;
        // If encoding throws, the unencoded URL is opened instead.
        try {
            urlEncoded = URLEncoder.encode(urlLandingParams, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ActivityNavigator.openWebPage(AppContext.getContext(), urlEncoded);
    }
}
