/*
 * Gson holder for a maintenance notice's title and content text; toString prints both quoted, and
 * a null field appears as the word null.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class MaintainInfo {
    @SerializedName("title")
    public String title;
    
    @SerializedName("content")
    public String content;

    @Override
    public String toString() {
        return "MaintainInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
