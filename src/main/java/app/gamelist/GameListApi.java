/*
 * Sends the paginated game-list request. fetchGameList puts offset and pageSize into a query map
 * and passes it, with a fixed endpoint path, to the shared HttpClient instance, which delivers the
 * parsed ResponseResult to the given callback.
 */
package app.gamelist;

import app.http.HttpClient;
import app.http.JsonResponseCallback;
import app.params.UrlUtils;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameCard;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏列表API接口，负责与服务器通信
 */
public class GameListApi {
    /**
     * The endpoint is computed once, at class load, by prefixing the base URL, so this path does
     * not follow any later change to the base URL.
     */
    private static final String GAME_LIST_PATH =
            UrlUtils.prependBaseUrl("combine/game_rec/v1/game/list");

    /**
     * 获取游戏列表
     * @param offset 分页偏移
     * @param pageSize 每页数量
     * @param callback 响应回调
     */
    public void fetchGameList(int offset, int pageSize,
            JsonResponseCallback<ResponseResult<PageResult<GameCard>>> callback) {
        // A fresh map is built for each call, and offset and pageSize are the parameter names
        // sent.
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("pageSize", pageSize);
        HttpClient.getInstance().get(GAME_LIST_PATH, params, callback);
    }
}
