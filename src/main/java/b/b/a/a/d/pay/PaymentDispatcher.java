/*
 * On every send, builds a new check chain from two handlers and hands the request to it, so no
 * chain state carries between calls.
 */
package b.b.a.a.d.pay;

import app.chain.BaseFinishHandler;
import app.aigc.egg.CreateEggAssetHandler;
import app.aigc.egg.UploadEggAssetFileHandler;

public class PaymentDispatcher {

    public void send(PayRequest request) {
        BaseFinishHandler.CheckChainBuilder<PayRequest> builder = new BaseFinishHandler.CheckChainBuilder<>();
        builder.add(new UploadEggAssetFileHandler());
        builder.add(new CreateEggAssetHandler());
        builder.build().handle(request);
    }
}
