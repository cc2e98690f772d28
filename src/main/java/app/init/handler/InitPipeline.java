/*
 * Builds the fixed init chain once and runs it from its first handler. When full init is enabled,
 * the agreement, update and third-party SDK steps run before maintenance, config and completion.
 */
package app.init.handler;

import app.init.handler.InitHandler.HandlerChain;
import app.gardero.SdkLocator;

public class InitPipeline {

    private HandlerChain chain;

    public InitPipeline() {
        chain = new HandlerChain();
        if (SdkLocator.getHelper().isFullInitEnabled()) {
            chain.append(new UserAgreementHandler());
            chain.append(new GameUpdateHandler());
            chain.append(new ThirdSdkHandler());
        }
        chain.append(new MaintenanceHandler())
                .append(new ConfigHandler())
                .append(new CompleteHandler());
    }

    public void process(InitContext ctx) {
        // build() is never null here, because the constructor always appends at least three
        // handlers.
        chain.build().handle(ctx);
    }
}
