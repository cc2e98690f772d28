/*
 * Sets up the bundled auth SDK with the core SDK's app id and then continues the chain.
 */
package app.init.handler;

import android.content.Context;

import sdk.core.SdkCore;
import sdk.auth.AuthManager;
import app.util3.Logger;

import com.meta.sdk.open.model.SdkConfig;

/**
 * 初始化内置的第三方sdk
 */
public class ThirdSdkHandler extends InitHandler {

    private void initThirdSdk(Context context) {
        // The config is built with the app id, the source "game" and debug mode off, then passed
        // to AuthManager with the given context.
        SdkConfig.SdkConfigBuilder builder = new SdkConfig.SdkConfigBuilder(SdkCore.getInstance().getAppId());
        builder.setSource("game");
        builder.setDebugMode(false);
        SdkConfig config = builder.build();
        AuthManager.getInstance().init(context, config);
    }

    @Override
    public void handle(InitContext ctx) {
        Logger.debug("run ThirdSdkHandler");
        initThirdSdk(ctx.context);
        // This is reached right after init returns, so any work the auth SDK does later is not
        // awaited.
        dispatchNext(ctx);
    }
}
