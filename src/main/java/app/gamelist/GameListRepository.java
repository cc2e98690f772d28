/*
 * Loads one page of game cards for callers that use a ResultCallback instead of raw HTTP
 * callbacks. loadGames forwards the paging arguments to GameListApi and adapts its JSON callback:
 * transport errors go through notifyError and every parsed response goes through dispatchResult,
 * both inherited from BaseCallbackHandler.
 */
package app.gamelist;

import app.http.JsonResponseCallback;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameCard;
import com.meta.android.mpg.shared.data.model.BaseCallbackHandler;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

/**
 * 游戏列表数据仓库，封装API调用
 */
public class GameListRepository extends BaseCallbackHandler {
    /**
     * GameListApi keeps no per-call fields, so one instance serves every load.
     */
    private GameListApi api = new GameListApi();

    /**
     * 加载游戏列表数据
     * @param offset 分页偏移
     * @param pageSize 每页数量
     * @param callback 结果回调
     */
    public void loadGames(int offset, int pageSize, ResultCallback<PageResult<GameCard>> callback) {
        api.fetchGameList(offset, pageSize, new JsonResponseCallback<ResponseResult<PageResult<GameCard>>>() {
            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }
            
            @Override
            public void onSuccess(ResponseResult<PageResult<GameCard>> result) {
                // The whole envelope is passed on, and dispatchResult handles unwrapping it.
                dispatchResult(callback, result);
            }
        });
    }
}
