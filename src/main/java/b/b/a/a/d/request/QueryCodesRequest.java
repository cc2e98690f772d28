/*
 * Asks the server in one batch POST for the entries whose ids are registered in EntryUrlRegistry,
 * and passes the outcome to a ResultCallback.
 */
package b.b.a.a.d.request;

import app.params.UrlUtils;
import app.http.HttpClient;
import app.http.JsonResponseCallback;

import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.EntryItem;
import com.meta.android.mpg.shared.data.model.EntryUrlRegistry;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryCodesRequest extends DefaultCallbackHandler {

    /**
     * The full URL is built once, when the class loads, so the base URL in effect at that moment
     * serves every later query.
     */
    private static final String QUERY_PATH = UrlUtils.prependBaseUrl("protocol/v1/query/batch");

    public void queryCodes(ResultCallback<List<EntryItem>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("codeList", EntryUrlRegistry.getEntryIds());

        HttpClient.getInstance().postJson(
                QUERY_PATH,
                params,
                new JsonResponseCallback<ResponseResult<List<EntryItem>>>() {
                    @Override
                    public void onError(int httpCode, String message) {
                        // Both outcomes go through the inherited notifyError and dispatchResult,
                        // so how the callback gets called is decided in DefaultCallbackHandler.
                        notifyError(callback, httpCode, message);
                    }

                    @Override
                    public void onSuccess(ResponseResult<List<EntryItem>> result) {
                        dispatchResult(callback, result);
                    }
                });
    }
}
