// Stand-in for the game engine's helper class (the engine is not available here): only the member
// the project calls. There is no separate game thread, so runOnGameThread runs the task on the
// main thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
