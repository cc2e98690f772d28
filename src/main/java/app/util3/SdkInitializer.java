package app.util3;

import android.app.Activity;

/**
 * Readies what the floating ball reads before it is built: the application context behind
 * AppContext (and so the resources and sizes looked up through it), taken from the activity in
 * front when the SDK's start has not set it.
 */
public final class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        if (AppContext.getContext() != null) {
            return;
        }
        Activity top = AppContext.getTopActivity();
        if (top != null) {
            AppContext.init(top.getApplication());
        }
    }
}
