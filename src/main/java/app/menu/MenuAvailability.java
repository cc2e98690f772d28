package app.menu;

import sdk.core.SdkCore;
import sdk.report.ControlFlags;

/**
 * Decides whether the AI cut-tool menu entry is available.
 */
public class MenuAvailability {

    /**
     * Both the init-config switch and the control flag must be on.
     */
    public static boolean shouldShowDordaRexTool() {
        return SdkCore.getInstance().getInitConfig().isToolsEnabled()
                && ControlFlags.isEggPartyMakeDollEnabled();
    }
}
