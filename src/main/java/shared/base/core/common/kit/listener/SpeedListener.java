package shared.base.core.common.kit.listener;

/**
 * Download speed, reported at most once a second.
 */
public interface SpeedListener {
    void onSpeed(long bytesPerSecond);
}
