// Stand-in for the game engine's script bridge (the engine is not available here): only the member
// the project calls. There is no script engine, so evalString logs the script line it was given.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {

    private static final String TAG = "CocosJsBridge";

    public static int evalString(String value) {
        Log.i(TAG, "evalString: " + value);
        return 0;
    }
}
