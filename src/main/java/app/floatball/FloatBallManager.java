/*
 * Places one floating ball, together with a StatusBarView, in a single Activity's window through
 * that Activity's WindowManager. It stores the current screen size for the FloatBall to use when
 * laying itself out, and refreshes it on system UI visibility changes, configuration changes and
 * when the controller asks. The added flag decides whether addToWindow and removeFromWindow act,
 * so repeated calls to either do nothing. Ball clicks come back through onBallClicked and are
 * passed on to the FloatBallCallback.
 */
package app.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.util3.DebugLog;
import app.util3.Logger;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBallCfg;
import com.meta.android.mpg.assistant.feature.floatingball.ball.StatusBarView;

import java.util.ArrayList;

public class FloatBallManager {
    private WindowManager windowManager;
    private StatusBarView statusBarView;
    private FloatBallCallback callback;
    private FloatBall floatBall;
    private Activity activity;
    public int positionX;
    public int positionY;
    /**
     * True from the start of addToWindow until removeFromWindow; it is what makes both methods do
     * nothing when called twice.
     */
    private boolean added = false;
    public int screenWidth;
    public int screenHeight;

    public FloatBallManager(Activity activity, FloatBallCfg floatBallCfg) {
        new ArrayList<>();
        this.activity = activity;
        // The listener is registered before windowManager and floatBall are assigned, so it relies
        // on no system UI change arriving while the constructor is still running.
        registerUiVisibilityListener();

        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize();

        // The ball and status bar view receive this manager and are created only after the screen
        // size is known.
        floatBall = new FloatBall(this.activity, this, floatBallCfg);
        statusBarView = new StatusBarView(this.activity, this);
    }

    private void registerUiVisibilityListener() {
        if (null != activity) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            //隐藏状态栏，导航栏等都会回调
                            updateScreenSize();
                            // After the stored size changes, the ball is asked to lay itself out
                            // again against the new bounds.
                            floatBall.requestRelayout();
                        }
                    });
        }
    }

    public void show() {
        floatBall.setVisibility(View.VISIBLE);
        floatBall.scheduleAutoHide();
    }

    /**
     * Writes screenWidth and screenHeight; on API 13 and above it picks between the app area and
     * the full physical display.
     */
    public void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            // When bit 2 of the decor view's system UI visibility is clear, getSize gives the area
            // available to the app; when it is set, getRealSize gives the full display size.
            if ((activity.getWindow().getDecorView().getWindowSystemUiVisibility() & 2) == 0) {
                display.getSize(point);
            } else {
                display.getRealSize(point);
            }
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Refreshes the size first, then makes the ball visible again and restarts its auto-hide
     * timer.
     */
    public void onConfigChanged(Configuration newConfig) {
        DebugLog.debug("floatingballmanager:onconfigchanged;;;;" + newConfig);
        updateScreenSize();
        show();
    }

    public void setCallback(FloatBallCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns at once without an Activity, and also when the ball is already added.
     */
    public void addToWindow() {
        if (activity == null) {
            return;
        }
        if (added) {
            return;
        }
        // The flag is set before the views are attached; exceptions from attaching are logged here
        // and not rethrown.
        added = true;
        floatBall.setVisibility(View.VISIBLE);
        try {
            // The status bar view is added before the ball, and removeFromWindow detaches them in
            // the opposite order.
            statusBarView.addToWindow(windowManager);
            floatBall.attach(windowManager);
        } catch (Exception e) {
            Logger.log("add floating ball error=" + e);
        }
    }

    public void onBallClicked() {
        if (null != callback) {
            callback.onClick();
        }
    }

    public void removeFromWindow() {
        if (!added) {
            return;
        }
        added = false;
        try {
            floatBall.removeFromWindow(windowManager);
            statusBarView.removeFromWindow(windowManager);
        } catch (Exception e) {
            Logger.log("remove float ball error=" + e);
        }
    }

    /**
     * Always returns 0 here.
     */
    public int getStatusBarOffset() {
        return 0;
    }

    public void refreshPosition() {
        floatBall.requestRelayout();
    }

    /**
     * Only schedules the ball's auto-hide; the ball's visibility is not changed here.
     */
    public void showBall() {
        if (floatBall != null) {
            floatBall.scheduleAutoHide();
        }
    }

    public void hideRedDot() {
        floatBall.hideRedDot();
    }

    public void showRedDot() {
        floatBall.showRedDot();
    }

    /**
     * 悬浮球点击事件回调
     */
    public interface FloatBallCallback {
        void onClick();
    }
}
