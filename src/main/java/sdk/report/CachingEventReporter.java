/*
 * Reports an event through the reflective bridge after first retrying earlier failed sends. It
 * merges the common parameters with the caller's, and the caller's values win when keys clash. If
 * sending fails, the merged map is kept in EventCache under the event's id pair so the next report
 * call retries it.
 */
package sdk.report;

import app.analytics.StringPair;
import app.util3.Logger;

import java.util.HashMap;
import java.util.Map;

public class CachingEventReporter extends EventReporter {
    @Override
    public void report(String eventId, Map<String, Object> params) {
        EventCache.flushPending();

        StringPair stringPair = new StringPair(eventId, "");
        Map<String, Object> newParams = new HashMap<>();
        newParams.putAll(commonParams());
        newParams.putAll(params);

        try {
            Object getKind = ReflectiveEventBridge.getInstance().newEvent(stringPair.getFirst(), stringPair.getSecond());
            ReflectiveEventBridge.getInstance().sendEvent(getKind, newParams);

            Logger.info("send event success.", stringPair.getFirst());

            EventCache.removePending(stringPair);
        } catch (Exception e) {
            //发送事件异常后，缓存一份数据
            EventCache.addPending(stringPair, newParams);

            Logger.info("send event fail.", stringPair.getFirst(), e);
        }
    }
}
