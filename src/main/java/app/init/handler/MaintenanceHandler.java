/*
 * Blocks initialization while the server reports maintenance, and otherwise passes control on.
 */
package app.init.handler;

import app.sdk.init.InitEvents;
import app.util3.Logger;

import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.shared.data.model.InitConfig;

/**
 * 检查服务器维护
 */
public class MaintenanceHandler extends InitHandler {

    @Override
    public void handle(InitContext ctx) {
        Logger.debug("run MaintenanceHandler");
        InitConfig config = ctx.config;
        // A missing config counts as maintenance. The maintenance screen is launched, the chain
        // stops, and the callback is not notified on this path.
        if (config == null || !config.status) {
            InitEvents.reportMaintenanceDialogShow();
            SystemMaintenanceActivity.launch(ctx.context);
        } else {
            dispatchNext(ctx);
        }
    }
}
