package app.floatball.touch;

import android.view.View;

/**
 * Runs onTimeout once, a given time after the last schedule call, on the view's thread. A new
 * schedule or cancel drops the pending run.
 */
public abstract class AutoHideTimer implements Runnable {

    public abstract void onTimeout();

    public void schedule(View view, long delayMs) {
        view.removeCallbacks(this);
        view.postDelayed(this, delayMs);
    }

    public void cancel(View view) {
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        onTimeout();
    }
}
