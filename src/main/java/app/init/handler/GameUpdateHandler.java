/*
 * Shows the update dialog when the config reports an available update and holds the chain until
 * the user chooses to enter the game. With no update info, or no update, the chain continues at
 * once.
 */
package app.init.handler;

import app.util3.AppContext;
import app.util3.Logger;

import com.meta.android.mpg.initialize.internal.feature.update.EnterGameListener;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.shared.data.model.GameUpdateInfo;

/**
 * 游戏更新检查
 */
public class GameUpdateHandler extends InitHandler {

    @Override
    public void handle(InitContext ctx) {
        Logger.debug("run GameUpdateHandler");
        GameUpdateInfo update = ctx.config.gameUpdate;
        if (update != null && update.hasUpdate()) {
            // The captured ctx is passed on only from onEnterGame. If the user never enters the
            // game, the later steps never run.
            UpdateDialogActivity.show(AppContext.getContext(), new EnterGameListener() {
                @Override
                public void onEnterGame() {
                    dispatchNext(ctx);
                }
            });
        } else {
            dispatchNext(ctx);
        }
    }
}
