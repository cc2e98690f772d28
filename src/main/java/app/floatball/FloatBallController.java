/*
 * Keeps one floating ball per Activity and drives them all from a single lifecycle callback.
 * attach registers that callback, after which every newly created Activity gets a ball, a resumed
 * one has its screen size refreshed and a destroyed one loses its ball. The map from Activity to
 * FloatBallManager is the shared state; the red-dot, show and remove methods walk it. Clicks on
 * any ball go to the one ControllerListener set on the controller.
 */
package app.floatball;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.ActivityTracker;
import app.util3.ActivityUtil;
import app.util3.AppContext;
import app.util3.ScreenUtils;
import app.util3.SdkInitializer;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBallCfg;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public final class FloatBallController
{
    /**
     * The holder class is initialized only on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class Holder
    {
        public static final FloatBallController INSTANCE = new FloatBallController();
    }

    public static FloatBallController getInstance()
    {
        return Holder.INSTANCE;
    }

    /**
     * Each value is the manager created for its key Activity; entries are removed on destroy, and
     * removeAllBalls clears all of them.
     */
    private final Map<Activity, FloatBallManager> activityBalls = new HashMap<>();
    private ControllerListener listener;
    /**
     * Registered with ActivityTracker by attach and removed by release; it keeps the map in step
     * with Activity lifecycles.
     */
    private ActivityLifecycleAdapter lifecycleCallback = new ActivityLifecycleAdapter()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            // Uses the same path as attach, so excluded activities are skipped here as well.
            attachBall(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (ActivityUtil.isExcluded(activity)) {
                return;
            }
            // Taking the entry out of the map before detaching means a later removeAllBalls will
            // not touch this Activity again.
            FloatBallManager ball = activityBalls.remove(activity);
            if (ball != null) {
                ball.removeFromWindow();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);

            if (ActivityUtil.isExcluded(activity)) {
                return;
            }

            FloatBallManager ball = activityBalls.get(activity);
            if (ball != null) {
                // refresh the screen size
                ball.updateScreenSize();
            }
        }

    };

    /**
     * -1 marks the margin as not yet computed; attachBall converts 30dp to pixels once and keeps
     * the value.
     */
    protected int edgeMargin = -1;

    private FloatBallController()
    {
    }

    /**
     * Balls are removed before the callback is unregistered; after this, new activities no longer
     * get balls until attach is called again.
     */
    public void release()
    {
        removeAllBalls();
        ActivityTracker.getInstance().unregister(lifecycleCallback);
    }

    /**
     * FloatBallSupport is initialized first so that the ball created by attachBall can use it.
     */
    public void attach(Activity activity)
    {
        FloatBallSupport.getInstance().init(AppContext.getContext());

        // The lifecycle callback is registered only when the given Activity was not excluded.
        if (attachBall(activity))
        {
            // 监听Activity生命周期
            ActivityTracker.getInstance().register(lifecycleCallback);
        }
    }

    public void setListener(ControllerListener listener)
    {
        this.listener = listener;
    }

    public void showAllRedDots()
    {
        // Finishing activities are skipped. Each live manager shows its red dot.
        for (Activity activity : activityBalls.keySet())
        {
            if (!activity.isFinishing())
            {
                activityBalls.get(activity).showRedDot();
            }
        }
    }

    public void hideAllRedDots()
    {
        for (Activity activity : activityBalls.keySet())
        {
            if (!activity.isFinishing())
            {
                activityBalls.get(activity).hideRedDot();
            }
        }
    }

    /**
     * Acts only on the Activity the tracker reports as current, and only if that Activity already
     * has a ball.
     */
    public void showCurrentBall() {
        Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            FloatBallManager floatBallManager = activityBalls.get(currentActivity);
            if (floatBallManager != null) {
                floatBallManager.showBall();
            }
        }
    }

    /**
     * Finishing activities are not detached, but all entries are cleared, so the map is empty
     * afterwards.
     */
    public void removeAllBalls()
    {
        for (Activity activity : activityBalls.keySet())
        {
            if (!activity.isFinishing())
            {
                activityBalls.get(activity).removeFromWindow();
            }
        }
        activityBalls.clear();
    }

    /**
     * Returns false only for excluded activities; in every other case it returns true, whether the
     * ball was created now or reused.
     */
    private boolean attachBall(Activity activity)
    {
        // 过滤不要展示Activity
        if (ActivityUtil.isExcluded(activity))
        {
            return false;
        }

        // Calls the SDK initializer's prepare step before any ball is built.
        SdkInitializer.getInstance().prepare();

        if (edgeMargin == -1) {
            edgeMargin = ScreenUtils.dpToPx(activity, 30.0F);
        }

        FloatBallManager ball;
        // A new manager is built only when this Activity has none, so calling this again for the
        // same Activity reuses its ball.
        if (activityBalls.get(activity) == null)
        {
            int ballSize;
            int ballMargin;

            ballSize = ScreenUtils.dpToPx(AppContext.getContext(), 33.0F);
            ballMargin = ScreenUtils.dpToPx(AppContext.getContext(), 30.0F);
            Drawable drawable = ResourceUtil.getDrawable("mpg_icon_floating_ball_white");

            FloatBallCfg float_ball_cfg = new FloatBallCfg(ballSize,drawable,FloatBallCfg.Gravity.LEFT_TOP, ballMargin);
            ball = new FloatBallManager(activity, float_ball_cfg);
            ball.setCallback(new FloatBallManager.FloatBallCallback()
            {
                @Override
                public void onClick()
                {

                    // The listener is read at click time, so a setListener call made after the
                    // ball was created still takes effect.
                    if (FloatBallController.this.listener != null)
                    {
                        FloatBallController.this.listener.onBallClick();
                    }

                }
            });
            activityBalls.put(activity, ball);

        }
        else
        {
            ball = activityBalls.get(activity);
        }

        // addToWindow returns at once when the ball is already added, so reaching this line for a
        // reused ball does not add a second view.
        if (ball != null)
        {
            ball.addToWindow();
        }
        return true;
    }

    public interface ControllerListener
    {
        void onBallClick();
    }

}
