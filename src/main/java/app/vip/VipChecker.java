/*
 * Decides whether SVIP purchase is offered: the feature must be enabled in the init config, and
 * the user's svip total must reach the configured display threshold.
 */
package app.vip;

import app.account.AccountManager;

import com.meta.android.mpg.account.internal.data.model.SvipInfo;
import com.meta.android.mpg.shared.data.model.InitConfig;

import sdk.core.SdkCore;

public class VipChecker {

    public static boolean isVipPurchasable() {
        SvipInfo svip = AccountManager.getInstance().getUserInfo();
        // A missing user info counts as 0 and a missing config as threshold 0, so then only the
        // enabled flag matters.
        int accountLevel = svip != null ? svip.total : 0;
        InitConfig.SvipConfig svipConfig = SdkCore.getInstance().getInitConfig().svip;
        int accountThreshold = svipConfig != null ? svipConfig.displayThreshold : 0;
        return SdkCore.getInstance().getInitConfig().isSvipEnabled() && accountLevel >= accountThreshold;
    }
}
