package app.util3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Speed of a drag, over a VelocityTracker taken when the first movement comes and given back
 * by recycle. Velocities are in pixels per second.
 */
public class GestureTracker {

    private final int minVelocity;
    private final int maxVelocity;
    private VelocityTracker tracker;

    public GestureTracker(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        minVelocity = config.getScaledMinimumFlingVelocity();
        maxVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void addMovement(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
    }

    public void computeVelocity() {
        if (tracker != null) {
            tracker.computeCurrentVelocity(1000, maxVelocity);
        }
    }

    public float getXVelocity() {
        return tracker == null ? 0f : tracker.getXVelocity();
    }

    /**
     * The smallest speed that counts as a fling.
     */
    public int getMinVelocity() {
        return minVelocity;
    }

    public void clear() {
        if (tracker != null) {
            tracker.clear();
        }
    }

    public void recycle() {
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
    }
}
