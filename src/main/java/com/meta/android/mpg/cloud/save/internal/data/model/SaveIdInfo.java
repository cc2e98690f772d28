/*
 * Wraps the numeric save id that the JSON returns under the key "id".
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class SaveIdInfo {

    @SerializedName("id")
    public long saveId;

}
