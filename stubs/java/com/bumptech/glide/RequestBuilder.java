// Stands in for Glide's RequestBuilder (com.bumptech.glide.RequestBuilder): one load of a URL or
// file, as a Drawable shown in an ImageView or as a File fetched with submit().
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class RequestBuilder<T> {

    private static final int MAX_SIDE = 2048;

    private final RequestManager manager;
    private final Class<T> type;
    private final Target<T> target = new Target<T>() {
    };
    private String model;
    private RequestOptions options = new RequestOptions();
    private RequestListener<T> listener;

    RequestBuilder(RequestManager manager, Class<T> type) {
        this.manager = manager;
        this.type = type;
    }

    public RequestBuilder<T> load(String url) {
        this.model = url;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        // The given options replace any applied before in this stub, unlike Glide, which merges
        // them into the current options.
        this.options = options;
        return this;
    }

    public RequestBuilder<T> addListener(RequestListener<T> listener) {
        // A second listener replaces the first in this stub, unlike Glide, whose addListener keeps
        // every listener added.
        this.listener = listener;
        return this;
    }

    /**
     * Loads without a view (into the memory cache, or to a file for asFile()); the listener hears
     * the result.
     */
    public void submit() {
        // Returns nothing in this stub, unlike Glide, whose submit gives a FutureTarget to wait
        // on.
        manager.start(() -> run(null));
    }

    /**
     * Loads into the memory cache without a view; nothing keeps the request once it is done.
     */
    public void preload() {
        submit();
    }

    /**
     * Shows the placeholder (if any) now and the image once loaded, or the error image on failure.
     */
    public void into(final ImageView view) {
        // There is no main-thread check and no clearing of the view's earlier load here, unlike
        // Glide, which throws off the main thread and clears the previous request; here the older
        // load still runs and only its result is dropped.
        manager.bind(view, this);
        if (options.getPlaceholderId() != 0) {
            view.setImageResource(options.getPlaceholderId());
        } else {
            view.setImageDrawable(null);
        }
        Bitmap cached = model == null ? null : Glide.MEMORY.get(model);
        if (cached != null && type == Drawable.class) {
            deliver(view, type.cast(new BitmapDrawable(manager.context.getResources(), cached)), DataSource.MEMORY_CACHE, null);
            return;
        }
        manager.start(() -> run(view));
    }

    private void run(final ImageView view) {
        T result = null;
        Exception error = null;
        DataSource source = isRemote() ? DataSource.REMOTE : DataSource.LOCAL;
        try {
            if (model == null || model.isEmpty()) {
                throw new IOException("no model to load");
            }
            result = type == File.class ? type.cast(loadFile()) : type.cast(loadDrawable());
        } catch (Exception e) {
            error = e;
        }
        final T resource = result;
        final Exception failure = error;
        Glide.MAIN.post(() -> deliver(view, resource, source, failure));
    }

    private void deliver(ImageView view, T resource, DataSource source, Exception failure) {
        if (failure == null) {
            boolean handled = listener != null && listener.onResourceReady(resource, model, target, source, true);
            if (!handled && view != null && manager.isBound(view, this)) {
                view.setImageDrawable((Drawable) resource);
            }
            return;
        }
        GlideException e = new GlideException("Failed to load " + model, failure);
        boolean handled = listener != null && listener.onLoadFailed(e, model, target, true);
        if (!handled && view != null && manager.isBound(view, this)) {
            if (options.getErrorDrawable() != null) {
                view.setImageDrawable(options.getErrorDrawable());
            } else if (options.getErrorId() != 0) {
                view.setImageResource(options.getErrorId());
            }
        }
    }

    private boolean isRemote() {
        return model != null && (model.startsWith("http://") || model.startsWith("https://"));
    }

    private Drawable loadDrawable() throws IOException {
        byte[] data = read();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // Images are scaled down only until both sides fit within 2048 pixels in this stub, unlike
        // Glide, which downsamples to the target view's size.
        while (bounds.outWidth / decode.inSampleSize > MAX_SIDE || bounds.outHeight / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + model);
        }
        Glide.MEMORY.put(model, bitmap);
        return new BitmapDrawable(manager.context.getResources(), bitmap);
    }

    /**
     * A local file as it is; a downloaded one is kept in the cache folder under a hash of its URL.
     */
    private File loadFile() throws Exception {
        if (!isRemote()) {
            File file = localFile();
            if (!file.isFile()) {
                throw new IOException("no such file: " + model);
            }
            return file;
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        StringBuilder name = new StringBuilder();
        for (byte b : digest.digest(model.getBytes("UTF-8"))) {
            name.append(String.format("%02x", b));
        }
        File dir = new File(manager.context.getCacheDir(), "image_cache");
        dir.mkdirs();
        File file = new File(dir, name.toString());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(read());
        }
        return file;
    }

    private File localFile() {
        return new File(model.startsWith("file://") ? Uri.parse(model).getPath() : model);
    }

    private byte[] read() throws IOException {
        if (!isRemote()) {
            try (InputStream in = new FileInputStream(localFile())) {
                return readAll(in);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(model).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + model);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
