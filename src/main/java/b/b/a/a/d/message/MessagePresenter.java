/*
 * Loads message pages from MessageManager, marks those whose ids are stored as read, and hands
 * them to the view. pageIndex is shared by fetch and loadMore: fetch resets it to 1, and each
 * successful load adds one, so the next loadMore asks for the following page. forceRefresh first
 * asks the repository to refresh, at most once every five minutes, then reloads page one.
 */
package b.b.a.a.d.message;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;
import app.message.MessageManager;
import app.util3.AppContext;
import app.util3.CacheStore;
import app.util3.Logger;
import app.util3.NetworkUtils;

import java.util.List;
import java.util.Set;

public class MessagePresenter extends BasePresenter<MessageView> implements MvpView {

    private MessageManager repository;
    /**
     * Page number for the next request; starts at 1.
     */
    private int pageIndex = 1;

    public MessagePresenter(MessageView view) {
        super(view);
        repository = new MessageManager();
    }

    /**
     * Stored read ids are strings, so each playerMsgId is converted before lookup; matches are set
     * read, and nothing is set unread.
     */
    private void markReadMessages(List<PlayerMessage> messages) {
        Set<String> messageIds = repository.loadReadIds(AppContext.getContext());
        if (!messageIds.isEmpty() && messages != null && !messages.isEmpty()) {
            for (PlayerMessage message : messages) {
                if (messageIds.contains(String.valueOf(message.playerMsgId))) {
                    message.read = 1;
                }
            }
        }
    }

    // mode 1 shows the page loading state, any other mode the title bar loading
    private void loadMode(int loadMode) {
        if (loadMode == 1) {
            showLoading();
        } else {
            if (view != null) {
                view.showTitleLoading();
            }
        }
    }

    private void finishLoad(int loadMode) {
        if (loadMode == 1) {
            hideStatus();
        } else {
            if (view != null) {
                view.hideLoading();
            }
        }
    }

    private void fetch(final int loadMode) {
        pageIndex = 1;
        loadMode(loadMode);
        repository.loadMessagePage(pageIndex, new ResultCallback<List<PlayerMessage>>() {
            @Override
            public void onSuccess(List<PlayerMessage> data) {
                finishLoad(loadMode);
                // Advanced only on success, so after a failure loadMore asks for the same page
                // again.
                pageIndex++;
                // A detached view drops the data, though pageIndex has still moved on.
                if (view != null) {
                    markReadMessages(data);
                    view.showMessages(data, false);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                finishLoad(loadMode);
                // With a network, the failure shows the empty state; without one, it shows the
                // error message.
                if (NetworkUtils.isNetworkAvailable()) {
                    showEmpty();
                } else {
                    showError(errorMessage);
                }
            }
        });
    }

    private void refreshIfDue() {
        long lastLoadTime = CacheStore.getLong(AppContext.getContext(), "key_last_refresh_message", 0L);
        long current = System.currentTimeMillis();
        // 300000 ms is five minutes; the time is saved before repository.refresh runs.
        if (current - lastLoadTime > 300000L) {
            CacheStore.putLong(AppContext.getContext(), "key_last_refresh_message", System.currentTimeMillis());
            repository.refresh();
        } else {
            Logger.d("refresh time interval is less 5 minutes");
        }
    }

    public void refresh() {
        fetch(1);
    }

    public void forceRefresh() {
        refreshIfDue();
        // Page one is reloaded even when the repository refresh was skipped.
        fetch(2);
    }

    public void loadMore() {
        // No loading indicator is shown here; a failure shows a toast with the error, or a fixed
        // fallback text when the error is empty.
        repository.loadMessagePage(pageIndex, new ResultCallback<List<PlayerMessage>>() {
            @Override
            public void onSuccess(List<PlayerMessage> data) {
                pageIndex++;
                if (view != null) {
                    markReadMessages(data);
                    view.showMessages(data, true);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showToast(TextUtils.isEmpty(errorMessage) ? "加载更多数据失败" : errorMessage);
            }
        });
    }

    public void markRead(Context context, PlayerMessage message) {
        repository.markRead(context, message);
    }

}
