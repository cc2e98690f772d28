/*
 * Base for dialog fragments that inflate getLayoutId and set up their window from hooks that
 * subclasses can override. onCreate applies the theme and parses any arguments. onViewCreated sets
 * gravity, dim, animation, cancel rules and back-key handling, then calls initViews each time and
 * onFirstShow once per instance. onResume sizes the window through calculateWidth and starts page
 * timing, which onPause ends. show replaces any fragment under the same tag and tolerates saved
 * state, and dismiss does not throw after state is saved.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.analytics.PageTimer;
import app.util3.AppContext;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public abstract class BaseDialogFragment extends DialogFragment {


    /**
     * Optional callback fired from onDismiss after the framework's dismiss handling; null means no
     * callback.
     */
    private OnDismissListener dismissListener;


    /**
     * Called from onViewCreated only while initialized is false, after initViews, so it runs once
     * per fragment instance even if the view is recreated.
     */
    protected abstract void onFirstShow();

    /**
     * Guards onFirstShow; it is set true just before that call and is never reset here.
     */
    protected boolean initialized = false;


    public interface OnDismissListener {
        void onDialogDismissed();
    }

    /**
     * Pixels taken off each side of the width in calculateWidth; 0 or less turns the subtraction
     * off.
     */
    protected int getHorizontalMargin() {
        return 0;
    }


    protected boolean isTouchOutsideCancelable() {
        return true;
    }

    /**
     * Width used when getWidthRatio is not positive; it may be a pixel size or a LayoutParams
     * constant, and calculateWidth handles both.
     */
    protected int getDefaultWidth() {
        return getAdaptedWidth(340);
    }


    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Key given to PageTimer in onResume and onPause; the same value must come back both times so
     * that start and end match.
     */
    protected abstract String getPageName();

    /**
     * Called from onCreate only when arguments were supplied.
     */
    protected void parseArguments(Bundle arguments) {

    }

    /**
     * Style resource stored in the window's windowAnimations; 0 sets no custom animation.
     */
    protected int getAnimationStyle() {
        return 0;
    }


    /**
     * When true, the key listener in onViewCreated consumes the first back press, so the dialog
     * stays open.
     */
    protected boolean isBackKeyBlocked() {
        return false;
    }

    protected float getDimAmount() {
        return 0.7f;
    }

    /**
     * 获取自适应宽度
     */
    protected int getAdaptedWidth(int base) {
        // In landscape (width greater than height) the base is scaled against the screen width by
        // app.params.ScreenUtils.scale. Otherwise the result is the screen width times scaleRatio;
        // for example, 1080 px with a ratio of 0.8 gives 864.
        int screenWidth = app.util3.ScreenUtils.getScreenWidth(AppContext.getContext());
        int screenHeight = app.util3.ScreenUtils.getScreenHeight(AppContext.getContext());
        if (screenWidth > screenHeight) {
            return app.params.ScreenUtils.scale(base, screenWidth);
        }
        return (int) (screenWidth * app.params.ScreenUtils.scaleRatio);
    }


    /**
     * When this is false, the key listener consumes back presses; when it is true, onViewCreated
     * calls setCancelable(true).
     */
    protected boolean isCancelableByUser() {
        return true;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }


    protected abstract void initViews();

    public abstract int getLayoutId();

    @Override
    public void dismiss() {
        // Uses the state-loss variant so that dismissing after onSaveInstanceState does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title bar; getThemeStyle resolves its style by name through
        // the activity, so the fragment must be attached.
        setStyle(DialogFragment.STYLE_NO_TITLE, getThemeStyle());
        if (getArguments() != null) {
            parseArguments(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in the dialog
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the timing that onResume started for the same page name.
        PageTimer.getInstance().endPage(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTimer.getInstance().startPage(getPageName());
        // The window is resized on every resume, so the width from calculateWidth follows screen
        // changes; getDialog must be non-null here.
        getDialog().getWindow().setLayout(calculateWidth(), getDialogHeight());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = getGravity();
        // isDimDisabled overrides any dim amount with 0.
        windowParams.dimAmount = isDimDisabled() ? 0f : getDimAmount();
        windowParams.windowAnimations = getAnimationStyle();
        window.setAttributes(windowParams);
        boolean touchOutsideCancelable = isTouchOutsideCancelable();
        // Only turns cancel on; touch-outside is set separately from isTouchOutsideCancelable.
        if (isCancelableByUser()) {
            dialog.setCancelable(true);
        }
        dialog.setCanceledOnTouchOutside(touchOutsideCancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only events with repeat count 0 are checked; all others fall through. Returning
                // true consumes back, so the dialog stays open when isBackKeyBlocked() is true or
                // the user may not cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    //set the backkey operation
                    if (isBackKeyBlocked() || !isCancelableByUser()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The immersive flags hide the status and navigation bars on the dialog's own decor view;
        // returning false from isImmersive keeps the bars.
        if (isImmersive()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Runs on every view creation, after the window is set up, so it can find views through
        // getView.
        initViews();
        if (!initialized) {
            initialized = true;
            onFirstShow();
        }
    }

    protected boolean isImmersive() {
        return true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing an earlier fragment with the same tag keeps one instance per tag, and
        // commitAllowingStateLoss lets this run after state is saved.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commitAllowingStateLoss();
        showWithFallback(manager, tag);
    }

    private void showWithFallback(FragmentManager manager, String tag) {
        try {
            // Looks up a public showAllowingStateLoss(FragmentManager, String) by reflection and
            // calls it on this fragment; if the lookup or the call fails, control goes to the
            // fallback below.
            BaseDialogFragment.class.getMethod("showAllowingStateLoss", FragmentManager.class, String.class)
                    .invoke(this, manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            // isStateSaved is only reached on API 26 and later because of the short circuit.
            // Before that level, or once state is saved, the fragment is added with a state-loss
            // commit, since super.show commits normally.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isStateSaved()) {
                addFragment(manager, tag);
            } else {
                super.show(manager, tag);
            }
        }
    }

    private void addFragment(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Added without a container, so DialogFragment shows its own dialog window.
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Fraction of the screen width to use when positive; 0 keeps getDefaultWidth.
     */
    protected float getWidthRatio() {
        return 0.0f;
    }

    private int calculateWidth() {
        int horizontalMargin = getHorizontalMargin();
        float widthRatio = getWidthRatio();
        int width = getDefaultWidth();
        if (widthRatio > 0.0f) {
            width = (int) (app.util3.ScreenUtils.getScreenWidth(getActivity()) * widthRatio);
        }
        // Margins apply only to a positive width or to MATCH_PARENT, never to WRAP_CONTENT (-2).
        // For example, a ratio of 0.5 on a 1080 px screen gives 540, and a margin of 20 makes it
        // 500; MATCH_PARENT with a margin of 30 becomes 1020.
        if(horizontalMargin > 0 && (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT)) {
            if(width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = app.util3.ScreenUtils.getScreenWidth(getActivity());
            }
            width -= horizontalMargin * 2;
        }
        return width;
    }

    protected int getThemeStyle() {
        // Resolves the style by name at run time, which needs getActivity to be non-null.
        return ResourceUtil.getStyleId(getActivity(), "MpgSDKDialogFragmentStyle");
    }


    /**
     * Whether the background dim is turned off.
     */
    protected boolean isDimDisabled() {
        return false;
    }
}
