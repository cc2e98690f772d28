/*
 * Shows an inflated layout as its own window on top of an activity and follows that activity's
 * lifecycle. The constructor inflates the layout, calls onViewCreated, then registers lifecycle
 * callbacks with ActivityTracker. Each callback acts only for the host activity and forwards to an
 * overridable hook. showPopup adds the view through WindowUtils with params built from the size,
 * offset, gravity and flag getters, and showWithDelay also schedules an automatic dismiss on the
 * main thread. dismiss removes the view, notifies the listener, unregisters the callbacks and
 * clears the activity, so an instance cannot be shown again.
 */
package app.popup;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.ActivityTracker;
import app.util3.AppContext;
import app.util3.MainThreadHandler;
import app.util3.ScreenUtils;

public abstract class BasePopup implements PopupLayoutSpec {
    public interface DismissListener {
        void onDismiss();
    }

    private boolean isShowing = false;
    protected Activity activity;
    protected View contentView;

    /**
     * Each callback compares identity with the held activity, so events from other activities are
     * ignored, and once dismiss clears the field none match.
     */
    private ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            if (activity == BasePopup.this.activity) {
                onActivityAttached();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            if (activity == BasePopup.this.activity) {
                onHostPaused();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (activity == BasePopup.this.activity) {
                onHostDestroyed();
                // Destruction also dismisses, so the window is removed and the callbacks
                // unregistered for a host that is going away.
                dismiss();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (activity == BasePopup.this.activity) {
                onHostResumed();
            }
        }
    };

    public BasePopup(Activity activity) {
        this.activity = activity;
        // Inflated with a null parent, so the window's layout params come only from
        // createLayoutParams. getLayoutResId and onViewCreated run inside this constructor, before
        // any subclass field initializers.
        contentView = LayoutInflater.from(activity).inflate(getLayoutResId(), null);
        //注册监听之前，先调用方法
        onViewCreated();
        //注册生命周期监听
        ActivityTracker.getInstance().register(lifecycleCallbacks);
    }

    protected void onHostPaused() {
    }

    protected void onHostResumed() {
    }

    protected void onHostDestroyed() {
    }

    protected void onActivityAttached() {
    }

    private DismissListener dismissListener;

    /**
     * Default flags: the popup never takes key focus, touches outside it reach the windows behind,
     * and it may lay out past the screen and system-bar bounds.
     */
    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * 显示一个瞬时弹窗
     */
    public void showTransient() {
        showWithDelay(3000);
    }

    /**
     * 显示一个带延时弹窗
     */
    public void showWithDelay(final int delay) {
        showPopup();
        // The same runnable instance is posted each time, so dismiss can cancel a pending
        // auto-hide with removeCallbacks; showTransient passes 3000 ms.
        MainThreadHandler.getInstance().postDelayed(hideRunnable, delay);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * 显示
     */
    public void showPopup() {
        if (activity != null && !activity.isFinishing()) {
            // isShowing keeps a second call from adding the same view twice.
            if (contentView != null && !isShowing) {
                isShowing = true;
                WindowUtils.addViewSafely(activity, contentView, createLayoutParams());
            }
        }
    }

    /**
     * 消失
     */
    public void dismiss() {
        if (activity != null && contentView != null && isShowing) {
            isShowing = false;
            MainThreadHandler.getInstance().removeCallbacks(hideRunnable);
            WindowUtils.removeViewSafely(activity, contentView);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // These steps run on every call, even when nothing was showing; with activity null, later
        // showPopup calls do nothing.
        ActivityTracker.getInstance().unregister(lifecycleCallbacks);
        activity = null;
    }


    public abstract int getGravity();

    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    public int getWidth() {
        return adaptDimension(340);
    }

    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Landscape (width greater than height, e.g. 1920x1080) scales stanDimen against the screen
     * width; otherwise the result is screen width times scaleRatio and stanDimen is not used.
     */
    protected int adaptDimension(int stanDimen) {
        int screenWidth = ScreenUtils.getScreenWidth(AppContext.getContext());
        int screenHeight = ScreenUtils.getScreenHeight(AppContext.getContext());
        if (screenWidth > screenHeight) {
            return app.params.ScreenUtils.scale(stanDimen, screenWidth);
        }
        return (int) (screenWidth * app.params.ScreenUtils.scaleRatio);
    }

    /**
     * Reads the overridable getters on each call; x and y are offsets relative to the chosen
     * gravity, and RGBA_8888 gives the window an alpha channel.
     */
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = getWidth();
        lp.height = getHeight();
        lp.x = getXOffset();
        lp.y = getYOffset();
        lp.gravity = getGravity();
        lp.flags = getWindowFlags();
        lp.format = PixelFormat.RGBA_8888;
        return lp;
    }

    public Activity getActivity() {
        return activity;
    }
}
