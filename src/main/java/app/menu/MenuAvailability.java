package app.menu;

import app.gardero.SdkLocator;
import sdk.core.SdkCore;
import sdk.report.ControlFlags;

/**
 * Decides whether the AI cut-tool menu entry is available.
 */
public class MenuAvailability {

    /**
     * The init-config switch must be on; inside the host app, the host's control flag too.
     */
    public static boolean shouldShowDordaRexTool() {
        return SdkCore.getInstance().getInitConfig().isToolsEnabled()
                && (!SdkLocator.getHelper().isEnabled() || ControlFlags.isEggPartyMakeDollEnabled());
    }
}
