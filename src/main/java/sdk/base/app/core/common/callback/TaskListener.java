package sdk.base.app.core.common.callback;

/**
 * Told by a download scheduler when a task starts or stops running, by task id and tag.
 */
public interface TaskListener {
    void onStart(String id, Object tag);

    void onStop(String id, Object tag);
}
