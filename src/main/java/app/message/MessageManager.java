/*
 * Fetches player messages and keeps a locally stored set of ids the player has read, under
 * KEY_MESSAGE_READ. markRead adds to that set, pickUnreadMessage skips ids in it, and syncReadIds
 * posts the set to the server and drops it once the server confirms. The local set therefore hides
 * a message between the moment it is marked and the moment the server reports it read. Paged loads
 * and the latest-message lookup pass failures on through notifyError.
 */
package app.message;

import android.content.Context;

import app.http.JsonResponseCallback;
import app.util3.AppContext;
import app.util3.CacheStore;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.shared.data.model.DefaultCallbackHandler;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageManager extends DefaultCallbackHandler {

    private final MessageApi api = new MessageApi();

    /**
     * Scans the page in server order and returns the first qualifying message. It returns null for
     * a missing page, a missing list or no match.
     */
    private PlayerMessage pickUnreadMessage(PageResult<PlayerMessage> page) {
        if (page == null || page.dataList == null) {
            return null;
        }
        Set<String> readIds = loadReadIds(AppContext.get());
        for (PlayerMessage message : page.dataList) {
            if (isUnreadRecent(message, readIds)) {
                return message;
            }
        }
        return null;
    }

    /**
     * 1,296,000,000 ms is 15 × 24 × 3,600 × 1,000, so a message delivered 16 days ago is skipped.
     * Ids are compared as the decimal string of playerMsgId, the same form markRead stores.
     */
    private boolean isUnreadRecent(PlayerMessage message, Set<String> readSet) {
        // 未读、未同步过且在15天之内
        return message.read == 0
            && (readSet.isEmpty() || !readSet.isEmpty() && !readSet.contains(String.valueOf(message.playerMsgId)))
            && message.deliveryTime > System.currentTimeMillis() - 1296000000L;
    }

    public Set<String> loadReadIds(Context context) {
        return CacheStore.getStringSet(context, "KEY_MESSAGE_READ", new HashSet<String>());
    }

    /**
     * Nothing is sent when the set is empty. The set is cleared only when the server answers
     * success with data TRUE, so a failed or refused sync keeps the ids for the next call.
     */
    public void syncReadIds() {
        Set<String> ids = loadReadIds(AppContext.get());
        if (!ids.isEmpty()) {
            api.markMessagesRead(new ArrayList<>(ids), new JsonResponseCallback<ResponseResult<Boolean>>() {
                @Override
                public void onSuccess(ResponseResult<Boolean> data) {
                    if (data.isSuccess() && Boolean.TRUE.equals(data.data)) {
                        clearReadIds();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
        }
    }

    private void clearReadIds() {
        CacheStore.remove(AppContext.get(), "KEY_MESSAGE_READ");
    }

    public void loadMessagePage(int pageNum, final ResultCallback<List<PlayerMessage>> callback) {
        api.pullMessages(pageNum, new JsonResponseCallback<ResponseResult<PageResult<PlayerMessage>>>() {
            @Override
            public void onSuccess(ResponseResult<PageResult<PlayerMessage>> data) {
                if (data.isSuccess()) {
                    PageResult<PlayerMessage> result = data.data;
                    if (result != null) {
                        if (callback != null) {
                            callback.onSuccess(result.dataList);
                        }
                    } else {
                        // A successful reply without a page is reported as an error with code 9
                        // and an empty message.
                        notifyError(callback, 9, "");
                    }
                } else {
                    notifyError(callback, data.code, data.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }
        });
    }

    /**
     * Reads the stored set, adds this message's id and writes the set back; an id already present
     * leaves the set unchanged.
     */
    public void markRead(Context context, PlayerMessage message) {
        Set<String> readIds = CacheStore.getStringSet(context, "KEY_MESSAGE_READ", new HashSet<String>());
        readIds.add(String.valueOf(message.playerMsgId));
        CacheStore.putStringSet(context, "KEY_MESSAGE_READ", readIds);
    }

    public void loadLatestMessage(final ResultCallback<PlayerMessage> callback) {
        // Only page 1, the first 20 messages, is searched; the callback gets null when none of
        // them qualifies.
        api.pullMessages(1, new JsonResponseCallback<ResponseResult<PageResult<PlayerMessage>>>() {
            @Override
            public void onSuccess(ResponseResult<PageResult<PlayerMessage>> data) {
                if (data.isSuccess()) {
                    PageResult<PlayerMessage> result = data.data;
                    PlayerMessage message = pickUnreadMessage(result);
                    if (callback != null) {
                        callback.onSuccess(message);
                    }
                } else {
                    notifyError(callback, data.code, data.message);
                }
            }

            @Override
            public void onError(int code, String message) {
                notifyError(callback, code, message);
            }
        });
    }

    public void refresh() {
        api.refreshUserInfo();
    }
}
