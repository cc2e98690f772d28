/*
 * Static entry points that each return a new object: a plain request builder, a scheduler, or the
 * extended builder whose build creates a zip download task. No state passes between the objects
 * they return.
 */
package com.meta.download;

import cloud.telvonor.api.ExtendedSaveRequestBuilder;
import cloud.telvonor.api.SaveCompletionCallback;
import cloud.telvonor.api.SaveMarker;
import cloud.telvonor.api.SaveRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class DownloadFactory {

    private final static Map<String, SaveCompletionCallback> TASKS = new HashMap<>();

    public static SaveRequestBuilder newTask() {
        return new DownloadBuilder();
    }

    public static SaveMarker newScheduler() {
        return new DownloadScheduler();
    }

    public static ExtendedSaveRequestBuilder newBuilder() {
        return new DownloadTaskBuilder();
    }
}
