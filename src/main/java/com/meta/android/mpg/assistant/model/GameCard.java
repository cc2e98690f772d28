/*
 * Holds one game entry as Gson reads it from JSON. Each field is bound to its key by
 * SerializedName, so renaming a Java field leaves the wire format unchanged.
 */
package com.meta.android.mpg.assistant.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameCard {
    /**
     * The JSON key "id" fills gameId, and a missing key leaves the default 0.
     */
    @SerializedName("id")
    public long gameId;
    @SerializedName("briefIntro")
    public String briefIntro;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("rating")
    public float rating;
    @SerializedName("tagList")
    public List<String> tagList;
    @SerializedName("offset")
    public int offset;
    @SerializedName("online")
    public boolean online;
}
