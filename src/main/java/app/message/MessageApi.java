/*
 * Wraps three message endpoints under the base URL: a paged GET of player messages with a fixed
 * page size of 20, a JSON POST marking message ids read, and a GET refresh that sends the account
 * status.
 */
package app.message;

import app.account.AccountManager;
import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageApi {

    private static final String PULL_PATH = UrlUtils.prependBaseUrl("combine/msg/v1/pull");
    private static final String syncPath = UrlUtils.prependBaseUrl("combine/msg/v1/sync");
    private static final String refreshPath = UrlUtils.prependBaseUrl("combine/msg/v1/refresh");

    /**
     * pageNumber is sent unchanged as pageNum; MessageManager asks for page 1 when it looks for
     * the newest unread message.
     */
    public void pullMessages(int pageNumber, JsonResponseCallback<ResponseResult<PageResult<PlayerMessage>>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNumber);
        params.put("pageSize", 20);
        HttpClient.getInstance().get(PULL_PATH, params, callback);
    }

    public void markMessagesRead(List<String> msgIds, JsonResponseCallback<ResponseResult<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("playerMsgIds", msgIds);
        HttpClient.getInstance().postJson(syncPath, params, callback);
    }

    public void refreshUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("gameNewUser", String.valueOf(AccountManager.getInstance().getAccountStatus()));
        // The account status is sent as a string under gameNewUser, and nothing in this method
        // handles the reply.
        HttpClient.getInstance().getWithHeaders(refreshPath, params, null, null);
    }
}
