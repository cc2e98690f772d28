package app.floatball;

import android.app.Application;
import android.content.Context;

import app.lifecycle.ActivityTracker;

/**
 * Makes sure the activity tracker follows the app's activities, so that the floating ball's
 * lifecycle callback sees every activity created after the first ball.
 */
public class FloatBallSupport {

    private static class Holder {
        private static final FloatBallSupport INSTANCE = new FloatBallSupport();
    }

    public static FloatBallSupport getInstance() {
        return Holder.INSTANCE;
    }

    private FloatBallSupport() {
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            // A second call while the tracker is registered does nothing.
            ActivityTracker.getInstance().register((Application) appContext);
        }
    }
}
