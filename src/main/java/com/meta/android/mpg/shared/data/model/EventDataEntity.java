/*
 * Serializable record of one event: an id, a JSON text payload and a timestamp, fixed at
 * construction. convertToMap parses the payload through JsonUtil into a string-keyed map on every
 * call rather than caching it.
 */
package com.meta.android.mpg.shared.data.model;

import app.util3.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Map;

public class EventDataEntity implements Serializable {
    private long eventId;
    private String data;
    private long timestamp;

    public EventDataEntity(long eventId, String data, long timestamp) {
        this.eventId = eventId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public Map<String, Object> convertToMap() {
        // The anonymous TypeToken subclass carries the Map<String,Object> generic type, which a
        // plain Class literal would lose.
        return (Map) JsonUtil.fromJson(data, new TypeToken<Map<String,Object>>(){}.getType());
    }

    public String getData() {
        return data;
    }

    public long getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "EventDataEntity{" +
                "eventId='" + eventId + '\'' +
                ", data='" + data + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
