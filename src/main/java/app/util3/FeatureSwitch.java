package app.util3;

/**
 * Gates the app-wide services that run on the SDK's own context (play-time and device-state
 * reports, the foreground account and cloud-save checks): they are on once the SDK's start has
 * set the application context.
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    public static boolean isEnabled() {
        return AppContext.getContext() != null;
    }
}
