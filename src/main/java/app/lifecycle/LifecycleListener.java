package app.lifecycle;

/**
 * Callbacks fanned out by ListenerRegistry; notifyReady triggers onReady on each.
 */
public interface LifecycleListener {

    void onDestroy();

    void onReady();
}
