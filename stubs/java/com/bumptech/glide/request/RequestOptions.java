// Stands in for Glide's RequestOptions (com.bumptech.glide.request.RequestOptions): the placeholder
// shown while loading and the image shown when loading fails. The setters change this object.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

public class RequestOptions {

    int placeholderId;
    int errorId;
    Drawable errorDrawable;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions error(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }
}
