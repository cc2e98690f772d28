package shared.base.core.common.kit.listener;

/**
 * Download progress. The task reports on a fixed scale: total is 100000 and done runs from the
 * start offset up to it.
 */
public interface ProgressListener {
    void onProgress(long total, long done);
}
