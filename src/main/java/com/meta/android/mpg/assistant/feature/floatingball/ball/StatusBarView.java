package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.floatball.FloatBallManager;
import app.floatball.WindowParamsFactory;

/**
 * An empty, zero-size window laid out below the status bar. When the status bar shows or hides,
 * this window moves, and the floating ball is laid out again.
 */
public class StatusBarView extends View {

    private final FloatBallManager floatBallManager;
    private int lastTop = -1;

    public StatusBarView(Context context, FloatBallManager floatBallManager) {
        super(context);
        this.floatBallManager = floatBallManager;
    }

    public void addToWindow(WindowManager windowManager) {
        if (getParent() != null) {
            return;
        }
        windowManager.addView(this, WindowParamsFactory.createTouchParams(getContext()));
    }

    public void removeFromWindow(WindowManager windowManager) {
        if (getParent() == null) {
            return;
        }
        windowManager.removeViewImmediate(this);
        lastTop = -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The first layout only records the place; a later move means the status bar changed.
        if (lastTop != -1 && lastTop != location[1]) {
            floatBallManager.refreshPosition();
        }
        lastTop = location[1];
    }
}
