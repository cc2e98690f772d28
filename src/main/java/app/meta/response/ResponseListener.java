/*
 * Receives the outcome of a dispatched response: either an error code with a message or a result
 * object.
 */
package app.meta.response;

import com.meta.sdk.open.model.BaseResp;

public interface ResponseListener {
    void onError(int errCode, String s);

    void onResult(BaseResp baseResp);
}
