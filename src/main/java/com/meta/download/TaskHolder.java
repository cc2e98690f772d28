/*
 * Wraps a DownloadTask so it can be passed on as a TaskRef, exposing it through a final public
 * field.
 */
package com.meta.download;

import sdk.base.app.core.common.callback.TaskRef;

public final class TaskHolder implements TaskRef {
    public final DownloadTask task;

    public TaskHolder(DownloadTask task){
        this.task = task;
    }
}
