package app.events;

import app.event.EventBus;
import app.util3.FeatureSwitch;

/**
 * Account events sent to the rest of the SDK over the event bus.
 */
public class Events {

    /**
     * Login finished; the pair of 1005 (logout). Open menus close on it.
     */
    public static void onLogin() {
        EventBus.getInstance().post(1002);
    }

    /**
     * Features the SDK ships (cloud saves: "gameCloud"). Running on its own there is no host to
     * switch one off, so each is on once the SDK's start has run.
     */
    public static boolean isFeatureEnabled(String feature) {
        return FeatureSwitch.isEnabled();
    }

    /**
     * Back in the foreground: an open cloud-save list reloads (5003), so saves added meanwhile
     * show up.
     */
    public static void checkLoadNewCloudSave() {
        EventBus.getInstance().post(5003);
    }
}
