/*
 * Chooses which egg guide state to show from a per-account shown flag in CacheStore and whether
 * TaskStatusLoop holds a usable result. markGuideShown sets that flag, and the class is reached
 * through a lazily created singleton.
 */
package app.dordarex.task;

import app.account.AccountManager;
import app.util3.AppContext;
import app.util3.CacheStore;

/**
 * 抠蛋引导显示
 */
public class EggGuide {
    public static EggGuide instance;

    private EggGuide() {
    }

    public static EggGuide getInstance() {
        if (instance == null) {
            synchronized (EggGuide.class) {
                if (instance == null) {
                    instance = new EggGuide();
                }
            }
        }
        return instance;
    }

    /**
     * 是否已显示过
     */
    private boolean hasShownGuide() {
        // The key embeds the current account's uuid, so each account keeps its own flag, which
        // defaults to false.
        String key = "key_egg_guide_" + AccountManager.getInstance().getUuid();
        return CacheStore.getBoolean(AppContext.getContext(), key, false);
    }

    public int getGuideState() {
        if (hasShownGuide()) {
            if (TaskStatusLoop.getInstance().hasUsableResult()) {
                return 4;
            }
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Writes under the same key that hasShownGuide reads, so later getGuideState calls stop
     * returning 2 for this account.
     */
    public void markGuideShown() {
        String key = "key_egg_guide_" + AccountManager.getInstance().getUuid();
        CacheStore.putBoolean(AppContext.getContext(), key, true);
    }
}
