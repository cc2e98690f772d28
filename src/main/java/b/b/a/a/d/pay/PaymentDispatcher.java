package b.b.a.a.d.pay;

import sdk.platform.client.core.feature.chain.BaseFinishHandler;
import app.aigc.egg.CreateEggAssetHandler;
import app.aigc.egg.UploadEggAssetFileHandler;

public class PaymentDispatcher {

    /**
     * Runs the request through a chain built fresh on every call. The upload handler is added
     * before the create handler, so it comes first in the chain.
     */
    public void send(PayRequest request) {
        BaseFinishHandler.CheckChainBuilder<PayRequest> builder = new BaseFinishHandler.CheckChainBuilder<>();
        builder.addHandler(new UploadEggAssetFileHandler());
        builder.addHandler(new CreateEggAssetHandler());
        builder.build().handleRequest(request);
    }
}
