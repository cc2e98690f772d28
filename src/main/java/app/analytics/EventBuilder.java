/*
 * Collects an event name and parameters and passes them to a reporter picked when the builder is
 * made: a caching reporter in sandbox mode, otherwise a device reporter.
 */
package app.analytics;

import app.gardero.SdkLocator;
import app.util3.Logger;

import sdk.report.CachingEventReporter;
import sdk.report.DeviceEventReporter;
import sdk.report.EventReporter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventBuilder {

    private String eventName;
    private final Map<String, Object> params;
    private EventReporter reporter;

    public static EventBuilder create(String eventName) {
        return new EventBuilder(eventName);
    }

    private EventBuilder(String eventName) {
        this.eventName = eventName;
        this.params = new LinkedHashMap<>();
        if (SdkLocator.getHelper().isSandbox()) {
            this.reporter = new CachingEventReporter();
        } else {
            this.reporter = new DeviceEventReporter();
        }
    }

    /**
     * Drops values that are null or whose string form is empty, logging the key; for example
     * put("id", "") leaves the map unchanged.
     */
    public EventBuilder put(String key, Object val) {
        if (val == null || val.toString().isEmpty()) {
            Logger.debug("key = " + key + " is null or empty");
        } else {
            params.put(key, val);
        }
        return this;
    }

    /**
     * Copies every entry without the null or empty check that put applies.
     */
    public EventBuilder putAll(Map<String, Object> map) {
        params.putAll(map);
        return this;
    }

    public void send() {
        reporter.report(eventName, params);
    }
}
