/*
 * Holds events whose send failed, in insertion order and keyed by the event's id pair, and replays
 * them through the reflective bridge. Entries are removed one at a time as each send succeeds. The
 * first exception ends the pass and leaves that entry and all later ones for the next flush.
 */
package sdk.report;

import app.analytics.StringPair;
import app.util3.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class EventCache {

    //发送失败的事件参数缓存
    private static Map<StringPair, Map<String, Object>> pendingEvents = new LinkedHashMap<>();

    public static void flushPending() {

        if (pendingEvents.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<StringPair, Map<String, Object>>> it = pendingEvents.entrySet().iterator();

        try {
            while (it.hasNext()) {
                Map.Entry<StringPair, Map<String, Object>> event = it.next();
                StringPair stringPair = event.getKey();
                Map<String, Object> params = event.getValue();
                Object getKind = ReflectiveEventBridge.getInstance().newEvent(stringPair.getFirst(), stringPair.getSecond());
                ReflectiveEventBridge.getInstance().sendEvent(getKind, params);
                // Removal happens only after sendEvent returns without throwing, so an entry
                // leaves the cache only once it has been sent.
                it.remove();

                Logger.info("send cache event .", stringPair.getFirst());
            }
        } catch (Exception e) {
            Logger.info("send cache event fail.", e);
        }
    }

    public static void removePending(StringPair stringPair) {
        pendingEvents.remove(stringPair);
    }

    public static void addPending(StringPair stringPair, Map<String, Object> params) {
        pendingEvents.put(stringPair, params);
    }
}
