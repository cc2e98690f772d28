package shared.base.core.common.kit.listener;

import sdk.base.app.core.common.callback.TaskRef;

/**
 * Called once when a download ends. code is the error code of throwable, or 0 on success; task
 * refers to the finished download.
 */
public interface CompletionListener {
    void onFinished(boolean success, boolean interrupted, Throwable throwable, long code, TaskRef task);
}
