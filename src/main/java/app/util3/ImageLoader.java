/*
 * Puts images into ImageViews with Glide. Every load, loadImage and loadRounded overload ends in
 * the six-argument load, which rounds the view, builds request options from drawable names and
 * starts the request on the view's context. preload only fills Glide's cache through the
 * application context. The defaults are radius 0, no placeholder, no error image and no listener.
 */
package app.util3;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * Loads images (http(s) URLs or local files) into ImageViews through Glide. A radius above 0
 * rounds the view's corners (in pixels); placeholder and error images are drawable names.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(ImageView view, String url) {
        load(view, url, 0, null, null, null);
    }

    public static void load(ImageView view, String url, int radius) {
        load(view, url, radius, null, null, null);
    }

    public static void load(ImageView view, String url, int radius, String placeholderName, String errorName,
                            RequestListener<Drawable> listener) {
        // A null view does nothing, since Glide needs the view both for its context and as the
        // target.
        if (view == null) {
            return;
        }
        round(view, radius);
        RequestOptions options = new RequestOptions();
        if (!TextUtils.isEmpty(placeholderName)) {
            options.placeholder(ResourceUtil.getDrawableId(placeholderName));
        }
        if (!TextUtils.isEmpty(errorName)) {
            options.error(ResourceUtil.getDrawableId(errorName));
        }
        // Glide.with on the view's context ties the request to that screen's lifecycle, and into
        // cancels any earlier request on the same view, so a reused view shows only its latest
        // URL.
        Glide.with(view.getContext()).load(url).apply(options).addListener(listener).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadImage(ImageView view, String url, int radius) {
        load(view, url, radius);
    }

    public static void loadImage(ImageView view, String url, int radius, String placeholderName, String errorName,
                                 RequestListener<Drawable> listener) {
        load(view, url, radius, placeholderName, errorName, listener);
    }

    public static void loadImageWithDefault(ImageView view, String url, int radius, String placeholderName,
                                            String errorName, RequestListener<Drawable> listener) {
        load(view, url, radius, placeholderName, errorName, listener);
    }

    public static void loadRounded(ImageView view, String url, int radius) {
        load(view, url, radius);
    }

    public static void loadRoundedImage(ImageView view, String url, int radius) {
        load(view, url, radius);
    }

    public static void loadAvatar(ImageView view, String url) {
        // Avatars use the same drawable while loading and on failure.
        load(view, url, 0, "mpg_l5_avatar", "mpg_l5_avatar", null);
    }

    /**
     * Shows the first frame of the GIF.
     */
    public static void loadGif(ImageView view, String url) {
        load(view, url);
    }

    /**
     * Loads into the memory cache, so a later load of the same URL shows at once.
     */
    public static void preload(String url) {
        // Before the SDK's start sets the application context, or for an empty URL, nothing is
        // preloaded.
        if (AppContext.getContext() != null && !TextUtils.isEmpty(url)) {
            Glide.with(AppContext.getContext()).load(url).preload();
        }
    }

    /**
     * The image is cached at its own size; the size asked for does not change it.
     */
    public static void preload(String url, int width, int height) {
        preload(url);
    }

    private static void round(ImageView view, final int radius) {
        // Radius 0 or less returns at once, so the view's outline and clipping stay as they were.
        if (radius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline is asked for at layout, so it follows the view's current size: a
                // 100x60 view with radius 8 clips to a 100x60 rectangle with 8-pixel corners.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
