// Stand-in for the analytics SDK's main class (the SDK is not served here): only the members the
// project calls. It sends nothing anywhere: it keeps the super properties and the auto-track
// settings, records every tracked event (with the super properties added) in memory and logs it,
// and initialize reports its result to the callback at once.
package cn.gravity.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GravityEngineSDK {

    private static final String TAG = "GravityEngine";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
    }

    public interface AutoTrackEventListener {
        JSONObject eventCallback(AutoTrackEventType eventType, JSONObject properties);
    }

    /** One recorded event: its name and the properties it was sent with. */
    public static final class TrackedEvent {
        public final String name;
        public final JSONObject properties;

        TrackedEvent(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static final Map<String, GravityEngineSDK> INSTANCES = new HashMap<>();

    private final GEConfig config;
    private final JSONObject superProperties = new JSONObject();
    private final Set<AutoTrackEventType> autoTrackTypes = new LinkedHashSet<>();
    private final List<AutoTrackEventListener> autoTrackListeners = new ArrayList<>();
    private final JSONObject autoTrackProperties = new JSONObject();
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    /** Returns the one instance of the config's access token, creating it on the first call. */
    public static synchronized GravityEngineSDK setupAndStart(GEConfig config) {
        GravityEngineSDK sdk = INSTANCES.get(config.accessToken);
        if (sdk == null) {
            sdk = new GravityEngineSDK(config);
            INSTANCES.put(config.accessToken, sdk);
            Log.i(TAG, "setupAndStart mode=" + config.mode + " multiProcess=" + config.multiProcess);
        }
        return sdk;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types != null) {
            autoTrackTypes.addAll(types);
        }
        Log.i(TAG, "enableAutoTrack " + autoTrackTypes);
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> types, AutoTrackEventListener listener) {
        enableAutoTrack(types);
        if (listener != null) {
            autoTrackListeners.add(listener);
        }
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> types, JSONObject properties) {
        enableAutoTrack(types);
        merge(autoTrackProperties, properties);
    }

    /** Records the event with the super properties under the event's own properties, and logs it. */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = copy(superProperties);
        merge(all, properties);
        trackedEvents.add(new TrackedEvent(eventName, all));
        Log.i(TAG, "track " + eventName + " " + all);
    }

    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /**
     * Registers the user. Without an access token or a client id it reports failure, otherwise
     * success with the values it keeps.
     */
    public void initialize(String accessToken, String clientId, String name, String channel,
                           InitializeCallback callback, boolean isAsync) {
        if (accessToken == null || accessToken.isEmpty() || clientId == null || clientId.isEmpty()) {
            Log.w(TAG, "initialize failed: access token or client id is empty");
            if (callback != null) {
                callback.onFailed("access token or client id is empty", new JSONObject());
            }
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("client_id", clientId);
            data.put("name", name);
            data.put("channel", channel);
        } catch (JSONException ignored) {
            // the keys are plain strings
        }
        Log.i(TAG, "initialize " + data);
        if (callback != null) {
            callback.onSuccess(data, new JSONObject());
        }
    }

    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException ignored) {
                // keys come from another JSONObject
            }
        }
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject result = new JSONObject();
        merge(result, source);
        return result;
    }
}
