package app.lifecycle;

/**
 * Callbacks fanned out by ListenerRegistry; notifyReady triggers hideStatus on each.
 */
public interface LifecycleListener {

    void onDestroy();

    void hideStatus();
}
