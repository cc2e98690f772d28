/*
 * Gson model for a list of hit flags returned under the key results.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HitResult {
    @SerializedName("results")
    private List<HitItem> results;

    /**
     * Null when the key is absent.
     */
    public List<HitItem> getResults() {
        return results;
    }

    public static class HitItem {
        @SerializedName("isHit")
        public int hit;

        /**
         * Only 1 counts as a hit. 0, other values or a missing key (0) give false.
         */
        public boolean isHit() {
            return hit == 1;
        }
    }
}
