/*
 * Retries uploads of event records that failed to send. Records are kept in a local database, or
 * in an in-memory list when the database insert throws. flush sends up to 20 memory records, plus
 * all database records on a background executor. Each batch goes as a list under "log" to the push
 * URL and is removed only after a successful response. Registering as a foreground listener makes
 * every move to foreground or background, and registration itself, trigger a flush.
 */
package sdk.report;

import app.lifecycle.ActivityMonitor;
import b.b.a.a.d.server.EnvUrlProvider;
import app.storage.EventDatabase;
import app.util3.AppContext;
import app.util3.DebugLog;
import app.util3.ExecutorProvider;
import app.util3.JsonUtil;
import app.util3.Logger;

import com.meta.android.mpg.foundation.http.third.BodyProvider;
import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpRequester;
import com.meta.android.mpg.foundation.http.third.HttpResponse;
import com.meta.android.mpg.shared.data.model.EventDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUploader implements ActivityMonitor.ForegroundListener {
    //事件上传内存缓存
    private List<Map<String, Object>> memoryCache = new ArrayList<>();

    /**
     * The holder defers building the singleton until getInstance is first called, relying on class
     * initialization to construct it once.
     */
    private static class InstanceHolder {
        private static final EventUploader instance = new EventUploader();
    }

    private EventUploader() {}

    public static EventUploader getInstance() {
        return InstanceHolder.instance;
    }

    private void sendMemoryCache() {
        if (memoryCache.isEmpty()) {
            return;
        }
        final List<Map<String, Object>> batch = new ArrayList<>();
        // The batch is copied out of the cache so later changes to the cache don't alter what is
        // sent. With 35 cached records, the first 20 are sent and 15 wait for the next flush.
        batch.addAll(memoryCache.subList(0, Math.min(memoryCache.size(), 20)));

        sendLog(batch, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                DebugLog.warn("sendMemoryCache failed. " + e.getMessage());
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // After a successful send, the exact batch maps are removed. On failure they stay
                // for the next flush.
                DebugLog.info("sendMemoryCache success");
                //发送成功后，移除已经上报的事件缓存
                memoryCache.removeAll(batch);
            }
        });
    }

    private static void sendLog(List<Map<String, Object>> list, HttpCallback callback) {
        final Map<String, Object> body = new HashMap<>();
        body.put("log", list);
        DebugLog.warn("sendLog body body: ");
        HttpRequester.create(AppContext.getApplication(), 1).request(EnvUrlProvider.getInstance().getPushUrl(), "POST", ReportHeaders.get(), new BodyProvider() {
            @Override
            public String getBody() {
                String json = JsonUtil.toJson(body);
                Logger.info("sendCacheEvent body: " + json);
                return json;
            }
        }, callback);
    }

    private void sendDbCache() {
        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread. The loaded entities are kept so that the delete on
                // success targets the rows that were sent, not rows inserted since.
                final List<EventDataEntity> events = EventDatabase.getInstance().loadEvents();

                if (events.isEmpty()) {
                    DebugLog.info("no more db cache event");
                    return;
                }

                List<Map<String, Object>> list = new ArrayList<>();
                for (EventDataEntity entity : events) {
                    Map<String, Object> map = entity.convertToMap();
                    list.add(map);
                }

                if (list.isEmpty()) {
                    DebugLog.info("no more db cache event 2");
                    return;
                }

                sendLog(list, new HttpCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the rows stay in the database and are retried at the next
                        // flush.
                        DebugLog.warn("xxxx====send db cache event fail.", e);
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        DebugLog.info("xxxx====send db cache event success.");
                        //事件上传成功事件，删除数据库
                        EventDatabase.getInstance().deleteEvents(events);
                    }
                });
            }
        });
    }

    @Override
    public void onForeground() {
        flush();
    }

    @Override
    public void onBackground() {
        flush();
    }

    /**
     * 缓存发送失败的事件
     */
    public void cacheEvent(Map<String, Object> event) {

        // The database insert runs on the executor. Only if it throws is the record kept in
        // memory, and memory entries last only as long as the process.
        ExecutorProvider.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //缓存到数据库
                String json = JsonUtil.toJson(event);
                try {
                    EventDatabase.getInstance().insertEvent(json, System.currentTimeMillis());
                } catch (Exception e) {
                    //缓存到内存
                    memoryCache.add(event);
                }
            }
        });
    }

    /**
     * Subscribes to foreground changes and flushes at once, so records already stored are sent
     * without waiting for a transition.
     */
    public void register() {
        ActivityMonitor.getInstance().addListener(this);
        flush();
    }

    /**
     * synchronized serializes only the start of each flush. The sends and removals finish later on
     * other threads.
     */
    public synchronized void flush() {
        sendMemoryCache();
        sendDbCache();
    }
}
