// Stands in for Glide (com.bumptech.glide.Glide), the image loading library: only what the SDK
// calls. Loads http(s) URLs and local files (a path or a file:// URI) on background threads,
// keeps decoded images in a small memory cache, and delivers on the main thread.
package com.bumptech.glide;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {

    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Map<Object, RequestManager> MANAGERS = new WeakHashMap<>();

    private Glide() {
    }

    /**
     * One manager for the whole application.
     */
    public static RequestManager with(Context context) {
        return manager(context.getApplicationContext(), context.getApplicationContext());
    }

    /**
     * One manager per fragment; the fragment must be attached to an activity.
     */
    public static RequestManager with(Fragment fragment) {
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
        }
        return manager(fragment, fragment.getActivity().getApplicationContext());
    }

    private static synchronized RequestManager manager(Object key, Context context) {
        RequestManager manager = MANAGERS.get(key);
        if (manager == null) {
            manager = new RequestManager(context);
            MANAGERS.put(key, manager);
        }
        return manager;
    }
}
