/*
 * Gson model of a game update check, in which regenerationMode decides both the mandatory and the
 * has-update flags.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class GameUpdateInfo {
    @SerializedName("gameVersionCode")
    public long gameVersionCode;
    
    @SerializedName("gameVersionName")
    public String gameVersionName;
    
    @SerializedName("updateTime")
    public long updateTime;
    
    @SerializedName("updateIntro")
    public String updateIntro;
    
    @SerializedName("updateUrl")
    public String updateUrl;
    
    @SerializedName("regenerationMode")
    public String regenerationMode;
    
    @SerializedName("fileSize")
    public long fileSize;

    public boolean isMandatoryUpdate() {
        return "mandatoryUpdate".equals(regenerationMode);
    }

    /**
     * Only the exact string notUpdate means no update. A null or unrecognised mode therefore
     * counts as an update, and a null mode is never mandatory.
     */
    public boolean hasUpdate() {
        return !"notUpdate".equals(regenerationMode);
    }
}
