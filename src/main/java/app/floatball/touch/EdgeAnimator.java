/*
 * Moves a view by a distance with a decelerating Scroller, one step per animation frame. If the
 * view implements DragCallback, it is told each step and the end.
 */
package app.floatball.touch;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Moves a view by a distance over a duration, frame by frame. Each frame's step goes to the view's
 * DragCallback.onDragMoved, and the end to onDragFinished.
 */
public class EdgeAnimator implements Runnable {

    private final View view;
    private final DragCallback callback;
    private final Scroller scroller;
    private int lastX;
    private int lastY;

    public EdgeAnimator(View view) {
        this.view = view;
        this.callback = view instanceof DragCallback ? (DragCallback) view : null;
        this.scroller = new Scroller(view.getContext(), new DecelerateInterpolator());
    }

    public void animateTo(int dx, int dy, int durationMs) {
        view.removeCallbacks(this);
        // A new call stops any running animation and restarts the offsets from zero.
        scroller.abortAnimation();
        lastX = 0;
        lastY = 0;
        scroller.startScroll(0, 0, dx, dy, durationMs);
        view.post(this);
    }

    public boolean isRunning() {
        return !scroller.isFinished();
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (callback != null) {
                // Offsets are relative to the start. For dx 100, frames at 30, 70 and 100 report 0
                // to 30, 30 to 70 and 70 to 100.
                callback.onDragMoved(lastX, lastY, x, y);
            }
            lastX = x;
            lastY = y;
            view.postOnAnimation(this);
        } else if (callback != null) {
            callback.onDragFinished();
        }
    }
}
