/*
 * A floating ball placed in a `WindowManager` window. The user drags it, and on release it snaps
 * to the left or right edge, sometimes half off-screen ("docked"). With `autoDock` it docks itself
 * after 5 seconds without touches. Touches go from `onTouchEvent` to `onTouchDown`, `onDrag` and
 * `onDragEnd`. Direct moves go through `moveBy`, which clamps `layoutParams` and pushes them to
 * the window. Animated moves use `EdgeAnimator`, which is built with this view; the `DragCallback`
 * methods `onDragMoved` and `onDragFinished` apply the deltas, then save the position and re-arm
 * auto-hide. Position changes reach the screen only after `attach`. The first nonzero measure
 * places the ball from the config or the saved position.
 */
package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.floatball.FloatBallController;
import app.floatball.FloatBallManager;
import app.floatball.FloatBallPositionStore;
import app.floatball.FloatBallPrefs;
import app.floatball.WindowParamsFactory;
import app.floatball.touch.AutoHideTimer;
import app.floatball.touch.DragCallback;
import app.floatball.touch.EdgeAnimator;
import app.util3.AppContext;
import app.util3.GestureTracker;
import app.util3.MainThreadHandler;
import app.util3.ScreenUtils;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

/**
 * A draggable, edge-docking floating ball with:
 * <ul>
 *   <li>Drag-to-move with velocity-aware edge snapping</li>
 *   <li>Auto-hide-after-inactivity semi-docked mode</li>
 *   <li>Orientation-change repositioning</li>
 *   <li>First-show position from {@link FloatBallCfg}</li>
 *   <li>First-run guide overlay</li>
 *   <li>Red-dot notification indicator</li>
 * </ul>
 */
public class FloatBall extends FrameLayout implements DragCallback {

    /** Minimum distance from screen top edge (px). */
    private static int TOP_MARGIN = ScreenUtils.dp2px(AppContext.getContext(), 30.0F);

    /** Minimum distance from screen bottom edge (px). */
    private static int BOTTOM_MARGIN = ScreenUtils.dp2px(AppContext.getContext(), 20.0F);

    /**
     * Taken from the config and used for clamping in `moveBy` instead of the measured size.
     */
    private int size;

    // ─── Touch state ────────────────────────────────────────────
    private int touchSlop;
    /**
     * The down point gives the total offset for the slop test, and the last point gives the delta
     * per event.
     */
    private int downX, downY;
    private int lastX, lastY;
    /**
     * True from the down event until movement passes the slop. If it is still true on release, the
     * gesture is a tap.
     */
    private boolean withinTouchSlop;

    // ─── Layout / window ────────────────────────────────────────
    private boolean firstLayout = true;
    private boolean isAttached = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set on configuration change or `requestRelayout`, and consumed by the next `onMeasure`.
     */
    private boolean needsReposition = false;

    // ─── Docking state ──────────────────────────────────────────
    private boolean isDocked = false;
    /**
     * False until `applyInitialPosition` reads the config. While false, `moveBy` keeps x on screen
     * and auto-hide is never scheduled.
     */
    private boolean autoDock = false;
    /**
     * The x where the ball last docked, or -1 before any dock. `onMeasure` compares it with the
     * current x to notice outside moves.
     */
    private int lastDockedX = -1;

    // ─── Sub-components ─────────────────────────────────────────
    private ImageView redDot;
    private ImageView guideView;
    private GestureTracker velocityTracker;
    private EdgeAnimator animator;
    /**
     * Nonzero only inside `onDragEnd`. Snaps from the timer or a configuration change therefore
     * never count as a fling.
     */
    private int velocity;
    /**
     * Receives the ball's current position on every layout and before a click is reported.
     */
    private FloatBallManager screenInfo;
    private FloatBallCfg config;

    /** 自动靠边-幽灵态计时器 */
    private AutoHideTimer autoHideTimer = new AutoHideTimer() {
        @Override
        public void onTimeout() {
            hideGuide();
            // The 200 ms delay means the conditions are checked again, since a touch or detach may
            // come in between. Docking here is forced and not animated, so x goes straight to
            // -halfW or to screenW - halfW.
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 进入幽灵模式
                    if (autoDock && !isDocked && isAttached) {
                        isDocked = true;
                        snapToEdge(false, isDocked);
                        lastDockedX = layoutParams.x;
                    }
                }
            }, 200L);
        }
    };


    // ─── Constructor ────────────────────────────────────────────

    public FloatBall(Context context, FloatBallManager screenInfo, FloatBallCfg config) {
        super(context);
        this.screenInfo = screenInfo;
        this.config = config;
        this.size = config.size;
        initView(context);
    }

    // ─── Drag handling ──────────────────────────────────────────

    private static int durationForDistance(int disX) {
        // Linear: 250 ms per 800 px. For example, 400 px gives 125 ms and 0 px gives 0 ms.
        return (int) (disX * 1.0f / 800f * 250f);
    }

    private void onDragEnd() {
        // Velocity must be computed and read before the tracker is recycled and cleared.
        velocityTracker.computeVelocity();
        velocity = (int) velocityTracker.getXVelocity();
        velocityTracker.recycle();
        velocityTracker.clear();

        // A docked ball always comes back out, even on a tap. withinTouchSlop still true means the slop
        // was never exceeded, so this counts as a tap.
        if (isDocked) {
            restoreToEdge();
        } else if (withinTouchSlop) {
            onTap();
        } else {
            snapToEdge(true, false);
        }

        velocity = 0;
    }

    // ─── Position ───────────────────────────────────────────────

    /**
     * Apply the configured gravity to compute the first-show
     * screen-relative position, unless a saved position exists.
     */
    private void applyInitialPosition(int viewWidth, int viewHeight) {
        // Reads `autoDock` here, so x clamping and auto-hide follow the config only from the first
        // placement on.
        FloatBallCfg.Gravity gravity = config.gravity;
        autoDock = config.autoDock;

        int gravityValue = gravity.getGravity();
        int maxY = screenInfo.screenHeight - viewHeight - BOTTOM_MARGIN;
        int barHeight = screenInfo.getStatusBarOffset();

        // X
        int x = (gravityValue & Gravity.LEFT) == Gravity.LEFT
                ? 0
                : screenInfo.screenWidth - viewWidth;

        // Y
        int y;
        // Example with screenHeight 2000, viewHeight 100, status bar 60 and BOTTOM_MARGIN 40.
        // Centered gives 1000 - 50 - 60 = 890, bottom gives 1840, and top gives `TOP_MARGIN`.
        // After `offsetY`, a negative y becomes `TOP_MARGIN` and anything above maxY 1860 becomes
        // 1860.
        if ((gravityValue & Gravity.TOP) == Gravity.TOP) {
            y = TOP_MARGIN;
        } else {
            y = ((gravityValue & Gravity.BOTTOM) == Gravity.BOTTOM
                    ? screenInfo.screenHeight - viewHeight
                    : screenInfo.screenHeight / 2 - viewHeight / 2) - barHeight;
        }

        y += config.offsetY;
        if (y < 0) {
            y = TOP_MARGIN;
        }
        if (y > maxY) {
            y = maxY;
        }

        // Check for previously saved position
        int[] savedPos = FloatBallPositionStore.getInstance().getPosition();
        // A saved position replaces the computed one unless the array is not two long or either
        // value is -1. The saved values are not clamped here.
        if (savedPos.length == 2) {
            int savedX = savedPos[0];
            int savedY = savedPos[1];
            if (savedX != -1 && savedY != -1) {
                setPosition(savedX, savedY);
                return;
            }
        }
        setPosition(x, y);
    }

    /** Create Layout params. */
    private void initLayoutParams(Context context) {
        layoutParams = WindowParamsFactory.createParams(context);
    }

    // ─── Guide overlay ──────────────────────────────────────────

    private void hideGuide() {
        guideView.setVisibility(GONE);
        // The guide is hidden here and marked as shown, so `initView` keeps it hidden on later
        // creations.
        FloatBallPrefs.markGuideShown();
    }

    // ─── Actions ────────────────────────────────────────────────

    private void onTap() {
        hideGuide();
        clearRedDots();

        // Ensure screen info is updated before callbacks
        screenInfo.positionX = layoutParams.x;
        screenInfo.positionY = layoutParams.y;

        screenInfo.onBallClicked();
    }

    private void clearRedDots() {
        FloatBallPrefs.setNeedReadDot(false);
        FloatBallController.getInstance().hideAllRedDots();
    }

    private void initView(Context context) {
        // inflate self
        LayoutInflater.from(getContext())
                .inflate(ResourceUtil.getLayout("mpg_layout_floating_ball"), this);

        // views
        redDot = findViewById(ResourceUtil.getId("iv_red_dot"));
        guideView = findViewById(ResourceUtil.getId("iv_guide"));

        // guide and red dot
        guideView.setVisibility(FloatBallPrefs.hasShownGuide() ? GONE : VISIBLE);
        redDot.setVisibility(FloatBallPrefs.needReadDot() ? VISIBLE : GONE);

        // layout params
        initLayoutParams(context);

        // touch config
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animator = new EdgeAnimator(this);
        velocityTracker = new GestureTracker(context);
    }

    // ─── Window helpers ─────────────────────────────────────────

    private void removeViewSafely(View view) {
        try {
            // From API 19 on, a view that is not attached is skipped. Any exception from the
            // removal is ignored.
            if (Build.VERSION.SDK_INT >= 19 && !view.isAttachedToWindow()) {
                return;
            }
            windowManager.removeViewImmediate(view);
        } catch (Exception ignored) {
        }
    }

    /**
     * From API 19 on, an attached view is updated and any other view is added. Below 19 attachment
     * can't be checked, so the view is removed and added again. Failures are only printed.
     */
    private void addOrUpdateView(View view, WindowManager.LayoutParams params) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                if (view.isAttachedToWindow()) {
                    windowManager.updateViewLayout(view, params);
                } else {
                    windowManager.addView(view, params);
                }
            } else {
                removeViewSafely(view);
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ─── Position / docking ─────────────────────────────────────

    private void moveToEdge(boolean animated, int targetX) {
        int barHeight = screenInfo.getStatusBarOffset();
        int screenUsable = screenInfo.screenHeight - barHeight;
        // Y is pulled into the range 0 to screenUsable - ballH. For example, y -30 gives moveY 30.
        // The animated path re-arms auto-hide through `onDragFinished`, and the direct path does
        // it here.
        int ballH = getHeight();

        // Clamp Y to screen bounds
        int moveY = 0;
        if (layoutParams.y < 0) {
            moveY = 0 - layoutParams.y;
        } else if (layoutParams.y > screenUsable - ballH) {
            moveY = screenUsable - ballH - layoutParams.y;
        }

        if (animated) {
            int moveX = targetX - layoutParams.x;
            int duration = durationForDistance(Math.abs(moveX));
            animator.animateTo(moveX, moveY, duration);
        } else {
            int deltaX = targetX - layoutParams.x;
            moveBy(deltaX, moveY);
            scheduleAutoHide();
        }
    }

    /**
     * Snap to the nearest horizontal edge (left or right) of the screen.
     *
     * @param isUserTriggered true to animate the move, as after a drag
     * @param forceDock       true to force semi-docking regardless of velocity
     */
    private void snapToEdge(boolean isUserTriggered, boolean forceDock) {
        int screenW = screenInfo.screenWidth;
        int ballW = getWidth();
        int halfW = ballW / 2;
        // The x at which the ball's center sits at the screen's center. For example, screenW 1080
        // and ballW 120 give a threshold of 480. At x 300 the ball goes left, to -60 if docked or
        // else 0. On the right side the targets are 1020 if docked or else 960.
        int snapThreshold = screenW / 2 - halfW;
        int minVelocity = velocityTracker.getMinVelocity();
        int targetX;

        if (layoutParams.x < snapThreshold) {
            // Dock when forced, flung left, or already past the left edge
            isDocked = forceDock || (Math.abs(velocity) > minVelocity && velocity < 0) || (layoutParams.x < 0);
            targetX = isDocked ? -halfW : 0;
        } else {
            // Dock when forced, flung right, or already past the right edge
            isDocked = forceDock || (Math.abs(velocity) > minVelocity && velocity > 0) || (layoutParams.x > screenW - ballW);
            targetX = isDocked ? screenW - halfW : screenW - ballW;
        }

        // Recorded before the move so `onMeasure` sees the docked x as expected and does not
        // undock.
        if (isDocked) {
            lastDockedX = targetX;
        }
        moveToEdge(isUserTriggered, targetX);
    }


    /**
     * Animate the floating ball back from docked (semi-hidden) state
     * to fully visible edge position.
     */
    private void restoreToEdge() {
        int screenW = screenInfo.screenWidth;
        int ballW = getWidth();
        int halfW = ballW / 2;
        int snapThreshold = screenW / 2 - halfW;

        // Uses the same threshold as `snapToEdge`. A ball docked at -60 with threshold 480 comes
        // back to 0.
        int targetX = layoutParams.x < snapThreshold
                ? 0
                : screenW - ballW;

        isDocked = false;
        moveToEdge(true, targetX);
    }

    // ─── Move ───────────────────────────────────────────────────

    private void onDrag(int rawX, int rawY) {
        // The total offset from the down point decides the slop, and the offset from the last
        // event is what gets moved.
        int dx = rawX - downX;
        int dy = rawY - downY;
        int moveX = rawX - lastX;
        int moveY = rawY - lastY;

        // Once the slop is exceeded, withinTouchSlop stays false until the next down, so a drag never
        // turns back into a tap.
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            withinTouchSlop = false;
        }

        lastX = rawX;
        lastY = rawY;

        // `lastX` and `lastY` advance even inside the slop, so movement before the slop is passed
        // is never applied. The ball trails the finger by up to the slop distance.
        if (!withinTouchSlop) {
            moveBy(moveX, moveY);
        }
    }

    /**
     * Move the ball by delta pixels, clamped to screen bounds.
     *
     * @param dx horizontal delta (px)
     * @param dy vertical delta (px)
     */
    private void moveBy(int dx, int dy) {
        final WindowManager.LayoutParams params = layoutParams;
        params.x += dx;
        params.y += dy;

        // Clamp Y
        if (params.y < TOP_MARGIN) {
            // Y stays between `TOP_MARGIN` and screenHeight - size - `BOTTOM_MARGIN`. X stays
            // between 0 and screenWidth - size only when `autoDock` is off.
            params.y = TOP_MARGIN;
        }
        int maxY = screenInfo.screenHeight - size - BOTTOM_MARGIN;
        if (params.y > maxY) {
            params.y = maxY;
        }

        // Clamp X (skip if auto-dock allows off-screen)
        if (!autoDock) {
            if (params.x < 0) {
                params.x = 0;
            }
            int maxX = screenInfo.screenWidth - size;
            if (params.x >= maxX) {
                params.x = maxX;
            }
        }

        // Before `attach` or after `removeFromWindow` only the params change, and `attach` later
        // uses them.
        if (windowManager != null) {
            addOrUpdateView(this, params);
        }
    }

    // ─── Touch callbacks ────────────────────────────────────────

    private void onTouchDown(int rawX, int rawY) {
        downX = rawX;
        downY = rawY;
        lastX = rawX;
        lastY = rawY;
        // Every new gesture starts as a possible tap, and pending auto-hide is cancelled until
        // release.
        withinTouchSlop = true;
        cancelAutoHide();
    }

    // ─── Public API ─────────────────────────────────────────────

    /** Hide the red dot indicator. */
    public void hideRedDot() {
        if (redDot != null) {
            redDot.setVisibility(GONE);
        }
    }

    /**
     * Remove this view from the given WindowManager and reset state.
     */
    public void removeFromWindow(WindowManager wm) {
        // Cleared first so later moves stop reaching the window manager. An `Activity` context
        // uses immediate removal, and any other context uses `removeView`.
        windowManager = null;

        if (isAttached) {
            cancelAutoHide();
            if (getContext() instanceof Activity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
            isAttached = false;
            isDocked = false;
        }
    }

    @Override
    public void onDragFinished() {
        scheduleAutoHide();
        // The saved position is what `applyInitialPosition` prefers the next time the ball is
        // placed.
        FloatBallPositionStore.getInstance().setPosition(layoutParams.x, layoutParams.y);
    }


    @Override
    public void onDragMoved(int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy = toY - fromY;
        moveBy(dx, dy);
    }

    public void setPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (windowManager != null) {
            addOrUpdateView(this, layoutParams);
        }
    }

    public int getSize() {
        return size;
    }

    /** Add this view to the given WindowManager. */
    public void attach(WindowManager wm) {
        windowManager = wm;
        // Adds the view only once. A repeated call just replaces the stored window manager.
        if (!isAttached) {
            addOrUpdateView(this, layoutParams);
            isAttached = true;
        }
    }

    // ─── View callbacks ─────────────────────────────────────────

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Snaps now without forcing a dock, but a ball past an edge stays docked. For example, at
        // x -60 the `x < 0` test keeps `isDocked` true. `needsReposition` makes the next measure
        // snap again.
        needsReposition = true;
        screenInfo.onConfigChanged(newConfig);
        snapToEdge(false, false);
        scheduleAutoHide();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Publishes the position on every layout so `screenInfo` stays current.
        screenInfo.positionX = layoutParams.x;
        screenInfo.positionY = layoutParams.y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int ballHeight = getMeasuredHeight();
        int ballWidth = getMeasuredWidth();
        int x = layoutParams.x;

        // Reset docked state if position changed externally
        if (isDocked && x != lastDockedX && !animator.isRunning()) {
            isDocked = false;
            scheduleAutoHide();
        }

        // Suppress reposition while animating
        if (animator.isRunning()) {
            needsReposition = false;
        }

        // First layout: apply config-driven position
        if (ballHeight != 0 && firstLayout || needsReposition) {
            if (firstLayout && ballHeight != 0) {
                applyInitialPosition(ballWidth, ballHeight);
            } else {
                snapToEdge(false, isDocked);
            }

            firstLayout = false;
            needsReposition = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        // Every event is fed in before dispatch, so the velocity on release includes the final
        // move.
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(rawX, rawY);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(rawX, rawY);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel ends the gesture exactly as a release does.
            case MotionEvent.ACTION_CANCEL:
                onDragEnd();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Becoming visible re-runs the configuration handling with a null configuration, which
            // re-snaps and re-arms auto-hide.
            onConfigurationChanged(null);
        }
    }

    /** Show the red dot indicator. */
    public void showRedDot() {
        if (redDot != null) {
            redDot.setVisibility(VISIBLE);
        }
    }

    /**
     * 请求重新布局
     */
    public void requestRelayout() {
        // Marks a reposition so the measure that `requestLayout` triggers snaps the ball to its
        // edge.
        needsReposition = true;
        requestLayout();
    }

    // ─── Auto-hide ──────────────────────────────────────────────

    private void cancelAutoHide() {
        autoHideTimer.cancel(this);
    }

    /**
     * 调度自动隐藏
     */
    public void scheduleAutoHide() {
        // Arms the 5000 ms timer only with `autoDock` on, the ball undocked and attached.
        // `onTouchDown` cancels it.
        if (autoDock && !isDocked && isAttached) {
            autoHideTimer.schedule(FloatBall.this, 5000);
        }
    }

}
