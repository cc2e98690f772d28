/*
 * Gson model for one player message, with ids, display text, links and a read flag.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class PlayerMessage {

    @SerializedName("playerMsgId")
    public long playerMsgId;
    @SerializedName("msgConfigId")
    public long msgConfigId;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("linkUrl")
    public String linkUrl;
    @SerializedName("deliveryTime")
    public long deliveryTime;
    @SerializedName("read")
    public int read;

    /**
     * 是否已读
     *
     * @return true 已读 false 未读
     */
    public boolean isRead() {
        // Only 1 means read. 0, any other value or a missing key give false.
        return read == 1;
    }
}
