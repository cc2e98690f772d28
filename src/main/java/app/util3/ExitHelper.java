package app.util3;

import android.app.Activity;
import android.os.Process;

/**
 * Leaves the game: finishes the activities of the task in front and then ends the process.
 * The process ends shortly after, on the main thread, so the caller's remaining work (reports,
 * listener calls) still runs.
 */
public final class ExitHelper {

    private static final long KILL_DELAY_MS = 300L;

    private ExitHelper() {
    }

    public static void exit() {
        Activity top = AppContext.getTopActivity();
        if (top != null) {
            top.finishAffinity();
        }
        MainThreadHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        }, KILL_DELAY_MS);
    }

    public static void exitGame() {
        exit();
    }
}
