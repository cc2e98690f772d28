/*
 * Requests remote entry codes in token mode and merges any non-empty result into the core SDK
 * state. The chain moves on right after the request is issued, whatever the outcome, so no later
 * step relies on the result. A failed request is only logged.
 */
package app.init.handler;

import sdk.core.SdkCore;
import b.b.a.a.d.request.QueryCodesRequest;
import b.b.a.a.d.server.NetworkConfig;
import app.util3.Logger;

import com.meta.android.mpg.shared.data.model.EntryItem;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.List;

public class ConfigHandler extends InitHandler {

    private final QueryCodesRequest configApi;

    public ConfigHandler() {
        this.configApi = new QueryCodesRequest();
    }

    private void fetchConfig() {
        // Outside token mode no request is made, and the chain still continues.
        if (NetworkConfig.getInstance().isTokenMode()) {
            configApi.queryCodes(new ResultCallback<List<EntryItem>>() {

                @Override
                public void onSuccess(List<EntryItem> data) {
                    // Null or empty lists are skipped, so nothing is merged for them.
                    if (data != null && !data.isEmpty()) {
                        SdkCore.getInstance().mergeEntries(data);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    Logger.error("requestH5Config failed code:%d,message:%s", errorCode, message);

                }
            });
        }
    }

    @Override
    public void handle(InitContext ctx) {
        Logger.debug("run GetConfigHandler");
        fetchConfig();
        dispatchNext(ctx);
    }
}
