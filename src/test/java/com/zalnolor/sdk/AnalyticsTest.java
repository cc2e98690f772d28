package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analytics.EventReporter;
import app.storage.EventDatabase;

import com.cocos.game.AppActivity;
import com.google.gson.JsonObject;
import com.meta.android.mpg.shared.data.model.EventDataEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

import stub.server.SdkServer;

/**
 * Analytics as the start joins it: the events the SDK tracks are pushed to the server's push path with the
 * device and game fields; a push that fails is kept in the event table (t_events) and sent again when the game
 * goes to the background or comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends SdkTestBase {
    private ActivityController<AppActivity> game;

    /** A new process: besides the start's singletons (the foreground count among them), the event table starts afresh. */
    @Before
    public void startGame() throws Exception {
        LoginTest.newProcess();
        setField(EventDatabase.class, null, "instance", null);
        game = launchAgreed();
        assertTrue(waitFor(() -> kinds().contains("event_intermodal_sdk_init_success")));
    }

    @Test
    public void trackedEventsArePushedWithDeviceAndGameFields() throws Exception {
        // the start's device-state report, and an event of a screen
        assertTrue(kinds().contains("event_intermodal_sdk_device_state"));
        EventReporter.reportFloatingMenuClick("福利");
        assertTrue(waitFor(() -> kinds().contains("event_intermodal_sdk_floating_menu_click")));
        JsonObject event = event("event_intermodal_sdk_floating_menu_click");
        assertEquals("福利", event.get("menu_name").getAsString());
        assertEquals("com.zalnolor.sdk", event.get("pd_package_name").getAsString());
        assertEquals("YOUR_META_APP_KEY", event.get("app_key").getAsString());
        assertTrue(event.has("pd_kind_id"));
        assertTrue(event.has("pd_device_timestamp"));
        assertTrue(event.has("pd_device_brand"));
    }

    @Test
    public void eventsThatFailToSendAreKeptAndSentLater() throws Exception {
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            EventReporter.reportFloatingMenuClick("云存档");
            assertTrue(waitFor(() -> stored().stream().anyMatch(e -> e.getData().contains("event_intermodal_sdk_floating_menu_click"))));
        } finally {
            server = SdkServer.start(port);
        }

        // the game goes to the background: the kept event is sent and leaves the table
        game.pause().stop();
        assertTrue(waitFor(() -> kinds().contains("event_intermodal_sdk_floating_menu_click")));
        assertEquals("云存档", event("event_intermodal_sdk_floating_menu_click").get("menu_name").getAsString());
        assertTrue(waitFor(() -> stored().isEmpty()));
        game.start().resume();
    }

    private static List<EventDataEntity> stored() {
        return EventDatabase.getInstance().loadEvents();
    }

    private static List<String> kinds() {
        return server.events().stream().map(e -> e.get("pd_kind").getAsString()).collect(java.util.stream.Collectors.toList());
    }

    private static JsonObject event(String kind) {
        return server.events().stream().filter(e -> kind.equals(e.get("pd_kind").getAsString())).reduce((a, b) -> b).get();
    }

    private static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
