package shared.base.core.common.kit.listener;

/**
 * Called once, when the progress first rises, with the milliseconds since the start.
 */
public interface FirstProgressListener {
    void onFirstProgress(long elapsedMs);
}
