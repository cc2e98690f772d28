/*
 * Caches a status object per uuid in memory and as JSON in CacheStore. get falls back to the
 * stored JSON on a memory miss and keeps the parsed result in memory, while put writes both.
 */
package app.storage;

import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.JsonUtil;

import com.meta.android.mpg.account.internal.data.model.UserStatusInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 uuid 缓存会员状态：内存一份，CacheStore 中存一份 JSON
 */
public class UserInfoCache {
    private static final String KEY_PREFIX = "meta_user_status_";

    private static final Map<String, UserStatusInfo> memory = new ConcurrentHashMap<>();

    /**
     * uuid must not be null, since ConcurrentHashMap rejects null keys; returns null when nothing
     * is stored or the JSON does not parse.
     */
    public static UserStatusInfo get(String uuid) {
        UserStatusInfo info = memory.get(uuid);
        if (info == null) {
            String json = CacheStore.getString(AppContext.getContext(), KEY_PREFIX + uuid, null);
            if (json != null) {
                info = JsonUtil.fromJson(json, UserStatusInfo.class);
                if (info != null) {
                    memory.put(uuid, info);
                }
            }
        }
        return info;
    }

    public static void put(String uuid, UserStatusInfo info) {
        // A null info is ignored, leaving any earlier entry in place.
        if (info == null) {
            return;
        }
        memory.put(uuid, info);
        CacheStore.putString(AppContext.getContext(), KEY_PREFIX + uuid, JsonUtil.toJson(info));
    }
}
