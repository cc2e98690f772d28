// Stand-in for the game engine's script bridge (the engine is not available here): only the member
// the project calls. There is no script engine, so evalString logs the script line it was given and
// keeps the last few lines, which a test can read with evaluated().
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {

    private static final String TAG = "CocosJsBridge";
    private static final int KEPT = 20;
    private static final List<String> EVALUATED = new ArrayList<>();

    public static int evalString(String value) {
        Log.i(TAG, "evalString: " + value);
        synchronized (EVALUATED) {
            if (EVALUATED.size() == KEPT) {
                EVALUATED.remove(0);
            }
            EVALUATED.add(value);
        }
        return 0;
    }

    /** The script lines evaluated so far (the last few), oldest first. */
    public static List<String> evaluated() {
        synchronized (EVALUATED) {
            return new ArrayList<>(EVALUATED);
        }
    }
}
