package cloud.telvonor.api;

/**
 * Carries no result or error, only the signal that saving ended.
 */
public interface SaveCompletionCallback {
    void onComplete();
}
