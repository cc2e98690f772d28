/*
 * Shows a small timer view as a separate window over one activity, added through that activity's
 * WindowManager and anchored to the top-right corner, which the user can drag up and down or tap.
 * The constructor builds the view, attaches the touch listener and prepares the layout params.
 * show() restores the shared vertical position and adds or moves the window through
 * updateWindow(). Drags also go through updateWindow(), while a tap removes the window and
 * notifies the listener. Every window update writes the offset back to
 * RecordChronometerManager.savedY, so overlays on other activities open at the same height. After
 * release() the view and layout params are null, so show(), updateWindow() and removeView() must
 * not be called on that instance again.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.click.ClickGuard;
import app.util3.Logger;
import app.util3.ScreenUtils;

public class ChronometerOverlay {


    private RecordChronometerView chronometerView;

    /**
     * Vertical offset in pixels from the top edge, copied into layoutParams.y; the move handler
     * keeps it between minY and the screen height.
     */
    private int windowY = 0;
    private WindowManager.LayoutParams layoutParams;

    private Activity activity;

    /**
     * Compared directly with windowY, so this lower bound is in pixels, not dp.
     */
    private int minY = 20; //最小位移时距离顶部的距离

    /**
     * Pixels a finger must travel before a press becomes a drag; read once in the constructor.
     */
    private final int touchSlop;
    private OverlayClickListener listener;


    /**
     * Set by showText() and cleared by hideChronometer(); handleClick() acts only while it is
     * true.
     */
    private boolean showing = false; //当前是否显示的标记

    public ChronometerOverlay(Activity activity) {
        // Default size 82 by 29 in dp; createLayoutParams converts both to pixels.
        this(activity, 82, 29);
    }

    /**
     * 使用参数宽和高构造
     */
    @SuppressLint("ClickableViewAccessibility")
    public ChronometerOverlay(Activity activity, int w, int h) {

        this.activity = activity;
        chronometerView = new RecordChronometerView(this.activity);
        chronometerView.setAlpha(0.8f);

        // touchListener is a field initializer, which runs before the constructor body, so it is
        // already non-null here.
        chronometerView.setOnTouchListener(touchListener);

        touchSlop = ViewConfiguration.get(this.activity).getScaledTouchSlop();

        layoutParams = createLayoutParams(w, h);
    }

    /**
     * 触摸事件的处理
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        // lastY holds the raw Y of the DOWN event or the last applied move; track is true while a
        // drag is in progress.
        float lastY = 0;
        private boolean track;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();


            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastY = event.getRawY();
                    return false;

                }
                case MotionEvent.ACTION_MOVE: {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();


                    float dy = rawY - lastY;

                    // Starts a drag once movement passes the slop and subtracts the slop so the
                    // window does not jump, e.g. slop 16 and dy 40 gives a first step of 24, dy
                    // -40 gives -24.
                    if (!track && Math.abs(dy) > touchSlop) {
                        track = true;

                        if (dy > 0) {
                            dy -= touchSlop;
                        } else {
                            dy += touchSlop;
                        }

                    }

                    if (!track) {
                        return false;
                    }

                    // Clamped after adding, e.g. with a screen height of 2000 a result of 10
                    // becomes 20 and 2100 becomes 2000.
                    windowY = (int) (windowY + dy);

                    if (windowY < minY) {
                        windowY = minY;
                    }
                    int max = ScreenUtils.getScreenHeight(activity);
                    if (windowY > max) {
                        windowY = max;
                    }

                    updateWindow();


                    // Updated only on tracked moves, so before a drag starts dy keeps measuring
                    // from the DOWN point until it exceeds the slop.
                    lastY = rawY;

                    return false;
                }

                // An UP that ends without a drag counts as a tap; an UP after a drag only resets
                // the flag.
                case MotionEvent.ACTION_UP: {
                    if (track) {
                        track = false;
                    } else {
                        handleClick();
                    }
                    return false;

                }
                case MotionEvent.ACTION_OUTSIDE:
                    return false;

                // Other actions, such as a cancel, end a drag without counting as a tap.
                default: {
                    if (track) {
                        track = false;
                    }
                    return false;
                }
            }
        }
    };
    /**
     * 处理点击事件
     */
    private void handleClick() {

        // The tap is dropped when ClickGuard.canClick returns false for the default interval.
        if (!ClickGuard.canClick(ClickGuard.DEFAULT_INTERVAL)) {
            return;
        }
        // The window is removed before the listener runs; the manager's listener then stops
        // recording and releases every overlay.
        if (showing) {
            hideChronometer();
            if (listener != null) {
                listener.onOverlayClick(chronometerView);
            }
        }

    }


    /**
     * 显示计时文字
     */
    private void showText(String text) {
        // Only updates the flag and text; attaching the window is left to updateWindow().
        showing = true;
        if (null != chronometerView) {
            chronometerView.setChronometerText(text);
        }
    }

    /**
     * 隐藏计时
     */
    private void hideChronometer() {
        showing = false;
        if (chronometerView != null) {
            removeView();
        }
    }

    /**
     * Converts the dp size to pixels. With TOP|RIGHT gravity, layoutParams.y counts down from the
     * top edge.
     */
    public WindowManager.LayoutParams createLayoutParams(float w, float h) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.width =  ScreenUtils.dp2px(activity, w);
        layoutParams.height = ScreenUtils.dp2px(activity, h);
        layoutParams.flags = 201654568;



        // From API 28 on, copies the activity window's cutout mode so the overlay handles a
        // display cutout the same way the activity does.
        if (Build.VERSION.SDK_INT >= 28) {
            //android P
            if (activity != null) {
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                layoutParams.layoutInDisplayCutoutMode = attributes.layoutInDisplayCutoutMode;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        return layoutParams;
    }

    /**
     * Detaches the window first, then drops the view, params and listener.
     */
    public void release() {
        removeView();

        chronometerView = null;
        layoutParams = null;
        listener = null;
    }

    public void setListener(OverlayClickListener listener) {
        this.listener = listener;
    }

    public interface OverlayClickListener {

        void onOverlayClick(View view);
    }


    private void updateWindow() {
        // Skips the update when the activity is gone or finishing, so no window is added to a
        // closing activity.
        if (activity == null || activity.isFinishing()) {
            Logger.logValue("当前activity更新失败=", activity);
            return;
        }

        layoutParams.y = windowY;
        try {
            // The first call adds the window and later calls only move it. Exceptions from
            // WindowManager are printed and swallowed.
            if (chronometerView.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(chronometerView, layoutParams);
            } else {
                activity.getWindowManager().addView(chronometerView, layoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs even when the add or update threw, so the shared position still follows windowY.
        RecordChronometerManager.savedY = windowY;

    }

    public void show(String text) {
        if (activity.isFinishing()) {
            Logger.logValue("show chronometer 当前finish =", activity);
            return;
        }

        //恢复上次保存的位置
        windowY = RecordChronometerManager.savedY;
        showText(text);
        updateWindow();
    }

    public void removeView() {
        // Removes only when attached, so repeated calls after a tap or release do nothing.
        if (chronometerView.isAttachedToWindow()) {
            Logger.logValue("remove chronometerView=", activity);
            try {
                activity.getWindowManager().removeViewImmediate(chronometerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateText(String text) {
        if (chronometerView != null) {
            chronometerView.setChronometerText(text);
        }
    }

}
