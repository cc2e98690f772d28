/*
 * Stores the agreement-accepted flag in CacheStore.
 */
package app.storage;

import android.content.Context;

import app.util3.CacheStore;

public class AgreementStore {

    private static boolean agreed = false;

    public static void setAgreed(Context context, boolean agree) {
        CacheStore.putBoolean(context, "meta_has_agree_agreement", agree);
    }

    public static boolean isAgreed(Context context) {
        // Only a true value is cached in memory; while it is false, every call reads the store
        // again.
        if(!agreed) agreed = CacheStore.getBoolean(context, "meta_has_agree_agreement", false);
        return agreed;
    }
}
