/*
 * Gson model for one cut-out asset: its id, cut-out image URL, a share background code, share
 * image and link URLs, and a unique code. It is Serializable, so it can go through Java
 * serialization.
 */
package com.meta.android.mpg.tool.dordarex.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CutOutAssetInfo implements Serializable {
    @SerializedName("assetId")
    public int assetId;

    @SerializedName("cutoutUrl")
    public String cutoutUrl;

    /**
     * The JSON key "bgCode" is read into the differently named shareBgCode field.
     */
    @SerializedName("bgCode")
    public String shareBgCode;

    @SerializedName("shareImageUrl")
    public String shareImageUrl;

    @SerializedName("shareUrl")
    public String shareUrl;

    @SerializedName("uniqueCode")
    public String uniqueCode;
}
