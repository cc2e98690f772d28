// Stands in for Glide's RequestManager (com.bumptech.glide.RequestManager): starts loads, and holds
// back new ones while paused.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * No lifecycle pauses or resumes this manager here, unlike Glide's managers for an activity or
 * fragment.
 */
public class RequestManager {

    final Context context;
    private final List<Runnable> pending = new ArrayList<>();
    private final Map<ImageView, RequestBuilder<?>> targets = new WeakHashMap<>();
    private boolean paused;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(this, Drawable.class).load(url);
    }

    public RequestBuilder<File> asFile() {
        return new RequestBuilder<>(this, File.class);
    }

    public synchronized void pauseRequests() {
        // Only loads started later are held back in this stub, unlike Glide, which also cancels
        // loads in progress.
        paused = true;
    }

    public void resumeRequests() {
        List<Runnable> toStart;
        synchronized (this) {
            paused = false;
            toStart = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable load : toStart) {
            Glide.EXECUTOR.execute(load);
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    void start(Runnable load) {
        synchronized (this) {
            if (paused) {
                pending.add(load);
                return;
            }
        }
        Glide.EXECUTOR.execute(load);
    }

    /**
     * An ImageView shows only the result of the last request made into it.
     */
    synchronized void bind(ImageView view, RequestBuilder<?> request) {
        targets.put(view, request);
    }

    synchronized boolean isBound(ImageView view, RequestBuilder<?> request) {
        return targets.get(view) == request;
    }
}
