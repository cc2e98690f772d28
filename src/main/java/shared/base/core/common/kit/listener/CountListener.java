package shared.base.core.common.kit.listener;

/**
 * Called when a task is interrupted (for example displaced by its scheduler), with the number of
 * such interruptions so far.
 */
public interface CountListener {
    void onStreamCount(int count);
}
