/*
 * Decides which one of several download tasks runs at a time. onTaskStarted records a handle as
 * pending and picks the best candidate. If that candidate differs from the current one, it
 * interrupts the current task and parks it back among the pending handles. onTaskStopped removes a
 * finished handle, then rebuilds and starts the next best pending one through its builder.
 * Listener callbacks report starts and stops with each handle's id and tag.
 */
package com.meta.download;

import sdk.base.app.core.common.callback.TaskListener;
import app.util3.DebugLog;
import cloud.telvonor.api.SaveMarker;

import java.util.HashMap;
import java.util.Map;

public class DownloadScheduler implements SaveMarker {

    private TaskListener listener;

    private void notifyStop(TaskHandle handle) {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onStop(handle.id, handle.getTag());
        }
    }

    private void notifyStart(TaskHandle handle) {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onStart(handle.id, handle.getTag());
        }
    }

    private volatile int mode = 1;

    private volatile TaskHandle currentHandle = null;
    private final Map<String, TaskHandle> pendingHandles = new HashMap<>();

    /**
     * Adds param to the pending handles, then scans every pending handle, starting from param as
     * the candidate. In the default mode a handle replaces the candidate only with strictly
     * greater priority, so ties keep the earlier candidate. In mode 2, progress is max(totalUsed,
     * offset) / 1000, clamped to 0..100, and the lower sortKey * (100 - progress) wins. For
     * example, sortKey 10 at progress 80 scores 200 and beats sortKey 5 at progress 20, which
     * scores 400.
     */
    private synchronized TaskHandle pickNext(TaskHandle param) {
        if (param != null) {
            pendingHandles.put(param.id, param);
        }
        TaskHandle selected = param;
        for (TaskHandle it : pendingHandles.values()) {
            // mode 2 weighs the sort key by the remaining progress; otherwise the highest priority wins
            if (mode == 2) {
                if (selected != null) {
                    float cp = Math.max(it.task.speedCalculator.totalUsed(), it.task.offset.get()) * 1.0F / 1000F;
                    float vp = Math.max(selected.task.speedCalculator.totalUsed(), selected.task.offset.get()) * 1.0F / 1000F;

                    if (cp < 0.0F) {
                        cp = 0.0F;
                    } else if (cp > 100.0F) {
                        cp = 100.0F;
                    }

                    if (vp < 0.0F) {
                        vp = 0.0F;
                    } else if (vp > 100.0F) {
                        vp = 100.0F;
                    }

                    if (it.sortKey * (100.0F - cp) < selected.sortKey * (100.0F - vp)) {
                        selected = it;
                    }
                } else {
                    selected = it;
                }
            } else {
                if (selected != null) {
                    if (it.priority > selected.priority) {
                        selected = it;
                    }
                } else {
                    selected = it;
                }
            }
        }
        DebugLog.debug("<h4xd6d> final rebuild using %s", selected);
        if (selected != null) {
            DebugLog.debug("<h4xd6d> using rebuild start %s", selected.id);
        }
        return selected;
    }

    /**
     * Compares by id rather than identity, so a different handle that carries the current id
     * counts as current.
     */
    boolean isCurrent(TaskHandle handle) {
        if (currentHandle == null) {
            return false;
        }
        return currentHandle.id.equals(handle.id);
    }

    /**
     * Returns true only when the stopped handle was current and a pending handle was then rebuilt
     * and started. A handle that is neither running nor current stays pending, so a preempted task
     * can be resumed later.
     */
    synchronized boolean onTaskStopped(TaskHandle handle) {
        try {
            DebugLog.debug("<h4xd6d> before %s", pendingHandles.keySet());
            if (handle.running || isCurrent(handle)) {
                DebugLog.debug("<h4xd6d> remove from pre %s", handle.id);
                pendingHandles.remove(handle.id);
            }
            DebugLog.debug("<h4xd6d> onStopTask " + handle.id);
            notifyStop(handle);
            if (!isCurrent(handle)) {
                DebugLog.debug("<h4xd6d> it is not current, just ignore %s current is %s", handle.id, currentHandle == null ? "null" : currentHandle.id);
                return false;
            } else {
                // Clears the slot so the stopped handle no longer matches isCurrent.
                currentHandle = null;
            }
            if (pendingHandles != null && pendingHandles.size() != 0) {
                TaskHandle next = pickNext(null);
                if (next == null) {
                    return false;
                } else {
                    try {
                        // A fresh task is built from the saved builder instead of reusing the
                        // stopped task object. A failure to build or start is printed and reported
                        // as false, and the handle remains pending.
                        next.builder.build().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }
        } finally {
            DebugLog.debug("<h4xd6d> after %s", pendingHandles.keySet());
        }
        return true;
    }

    /**
     * Returns false for null, and also when the current handle stays the best pick. Returns true
     * when the chosen handle takes over as current.
     */
    public synchronized boolean onTaskStarted(TaskHandle param) {
        DebugLog.debug("<h4xd6d> onStartTask %s", param == null ? null : param.id);
        if (param == null) {
            return false;
        }
        pendingHandles.put(param.id, param);
        TaskHandle result = pickNext(param);
        // When the winner has the current id, its callbacks are copied onto the running task
        // instead of starting a second download.
        if (isCurrent(result)) {
            //current is itself
            result.transferTo(currentHandle);
            DebugLog.debug("<h4xd6d> it is current proxy");
            return false;
        } else {
            if (currentHandle != null) {
                DebugLog.debug("<h4xd6d> stop and put proxy %s", currentHandle.id);
                // The preempted task is interrupted and marked as not running, so a later
                // onTaskStopped for it keeps it pending instead of removing it.
                currentHandle.task.interruptTask();
                currentHandle.running = false;
                pendingHandles.put(currentHandle.id, currentHandle);
            }
            currentHandle = result;
            // transferTo on the same handle returns immediately.
            currentHandle.transferTo(currentHandle);
            notifyStart(currentHandle);
            return true;
        }
    }
}
