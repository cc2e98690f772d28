/*
 * Gson-mapped entry pairing a numeric code with a title and a web page URL; isValid accepts it
 * only when the title is non-empty and WebViewUtil.isHttpUrl accepts the non-empty URL.
 */
package com.meta.android.mpg.shared.data.model;

import android.text.TextUtils;

import app.webview.WebViewUtil;

import com.google.gson.annotations.SerializedName;

public class EntryItem {
    @SerializedName("code")
    public int code;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    public EntryItem(int code, String title, String url) {
        this.code = code;
        this.title = title;
        this.url = url;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        // The emptiness check runs first, so isHttpUrl is never called with a null or empty URL.
        if (TextUtils.isEmpty(url) || !WebViewUtil.isHttpUrl(url)) {
            return false;
        }
        return true;
    }
}
