/*
 * Scheduler record of one started download: its id, priority, sort key, the running task, the
 * builder that can recreate it, and a running flag that is cleared on preemption. The constructor
 * casts to DownloadTask and DownloadBuilder, so any other implementation fails with a
 * ClassCastException.
 */
package com.meta.download;

import cloud.telvonor.api.SaveCompletionCallback;
import cloud.telvonor.api.SaveRequestBuilder;

class TaskHandle {
    volatile boolean running = true;
    final String id;
    final int priority;
    final DownloadTask task;
    final DownloadBuilder builder;
    final long sortKey;

    TaskHandle(String id, int priority, long sortKey, SaveCompletionCallback task, SaveRequestBuilder builder) {
        this.id = id;
        this.priority = priority;
        this.sortKey = sortKey;
        this.task = (DownloadTask) task;
        this.builder = (DownloadBuilder) builder;
    }

    Object getTag() {
        return builder.tag;
    }

    /**
     * Copies this handle's callbacks onto the target's task.
     */
    void transferTo(TaskHandle target) {
        if (target == this) {
            return;
        }
        target.task.copyCallbacksFrom(task);
    }
}
