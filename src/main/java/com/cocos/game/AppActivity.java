/*
 * Keeps a static handle to the live activity: onCreate stores it, and onDestroy clears it.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's launcher activity. instance() returns the activity while it exists.
 */
public class AppActivity extends Activity {

    private static AppActivity instance;

    public static AppActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current activity clears the handle, so an older one destroyed after a newer one
        // was created leaves the newer handle in place.
        if (instance == this) {
            instance = null;
        }
    }
}
