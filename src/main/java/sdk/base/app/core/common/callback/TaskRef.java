package sdk.base.app.core.common.callback;

/**
 * Handle of a finished download, given to the completion listener. It has no members; the
 * engine's TaskHolder carries the task.
 */
public interface TaskRef {
}
