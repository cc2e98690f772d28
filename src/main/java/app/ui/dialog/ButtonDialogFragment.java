/*
 * Dialog fragment whose content is set by view id before it is shown. The setters store texts,
 * drawable names, visibilities and click handlers in SparseArrays keyed by view id. onViewCreated
 * sets immersive flags, gravity, cancel rules and back handling, then applies those maps to the
 * inflated layout, and onStart sizes the window and sets the dim. ButtonDialogBuilder resolves the
 * standard layout's view ids by name and fills the maps for a title, a message and one or two
 * buttons. show and dismiss catch and log throwables, so a failed call leaves the dialog unshown
 * or open rather than crashing.
 */
package app.ui.dialog;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class ButtonDialogFragment extends ListenerDialogFragment implements View.OnClickListener {

    /**
     * put replaces an earlier handler for the same id; bindClickListeners wraps each handler.
     */
    SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
    SparseArray<CharSequence> textMap = new SparseArray<>();
    /**
     * Drawable resource names, resolved to ids through ResourceUtil at bind time.
     */
    SparseArray<String> imageNames = new SparseArray<>();
    /**
     * View visibility constants, applied in bindVisibilities after the texts and images.
     */
    SparseArray<Integer> visibilities = new SparseArray<>();
    private boolean noDim = false;
    private boolean matchParent = false;
    private boolean fullScreen = false;
    /**
     * When true, the wrapper from bindClickListeners dismisses the dialog after the registered
     * handler runs.
     */
    private boolean dismissOnClick = true;
    /**
     * Cached layout id; 0 means it is not resolved yet.
     */
    private int layoutRes = 0;
    private int horizontalMargin = 0;
    /**
     * At the default of 1.0, onStart skips the ratio branch; any other value sets the width to a
     * screen size times this ratio.
     */
    private float widthRatio = 1.0f;
    /**
     * 1 puts the window at the top and 2 at the bottom; any other value keeps the theme's gravity.
     */
    private int gravityMode = 0;

    public ButtonDialogFragment() {
    }

    private void bindClickListeners(View view) {
        for (int i = 0; i < clickListeners.size(); i++) {
            final int id = clickListeners.keyAt(i);
            // Each registered id must exist in the layout, because a null from findViewById is not
            // checked. The handler runs before the optional dismiss.
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListeners.get(id).onClick(view);
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });
        }
    }

    private void applyGravity() {
        Window window = getDialog().getWindow();
        // Gravity changes only when a window exists.
        switch (gravityMode) {
            case 1:
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.TOP;
                    window.setAttributes(layoutParams);
                }
                break;
            case 2:
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.BOTTOM;
                    window.setAttributes(layoutParams);
                }
                break;
        }
    }

    private void bindTexts(View view) {
        for (int i = 0; i < textMap.size(); i++) {
            int id = textMap.keyAt(i);
            View textView = view.findViewById(id);
            // Views that are missing or are not TextViews are skipped without error.
            if (textView instanceof TextView) {
                ((TextView) textView).setText(textMap.get(id));
            }
        }
    }

    private void applyImmersiveFlags() {
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();

            if (window != null) {
                // The window is non-focusable until it is shown. The show listener then clears
                // that flag and applies the fullscreen and immersive flags, so the dialog takes
                // focus only once it is on screen.
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // Replaces any show listener set earlier on this dialog.
                getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                });
            }
        }

    }

    private void bindVisibilities(View view) {
        for (int i = 0; i < visibilities.size(); i++) {
            // Every id needs a matching view, since setVisibility is called without a null check.
            View v = view.findViewById(visibilities.keyAt(i));
            v.setVisibility(visibilities.valueAt(i));
        }
    }

    public static ButtonDialogBuilder newBuilder(Context context) {
        return new ButtonDialogBuilder(context);
    }

    private void bindImages(View view) {
        for (int i = 0; i < imageNames.size(); i++) {
            int id = imageNames.keyAt(i);
            View imageView = view.findViewById(id);
            if (imageView instanceof ImageView) {
                ((ImageView) imageView).setImageResource(ResourceUtil.getDrawableId(getActivity(), imageNames.get(id)));
            }
        }
    }

    public ButtonDialogFragment setViewVisibility(int id, int visibility) {
        visibilities.put(id, visibility);
        return this;
    }

    @Override
    protected int getLayoutRes() {
        // Resolved on the first call and cached; a lookup result of 0 is retried on the next call.
        if (layoutRes == 0) {
            layoutRes = ResourceUtil.getLayoutId(getActivity(), "mpg_common_dialog_fragment_simple");
        }

        return layoutRes;
    }

    @Override
    public void dismiss() {
        try {
            // If the normal dismiss throws, the state-loss variant is tried next, and it catches
            // its own errors.
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
            super.dismissAllowingStateLoss();
        }

    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    public ButtonDialogFragment setClickListener(int id, View.OnClickListener listener) {
        clickListeners.put(id, listener);
        return this;
    }

    public ButtonDialogFragment setViewText(int id, CharSequence text) {
        textMap.put(id, text);
        return this;
    }

    public ButtonDialogFragment setImage(int id, String name) {
        imageNames.put(id, name);
        return this;
    }

    public ButtonDialogFragment showDialog(FragmentManager fm) {
        show(fm, "simple dialog");
        return this;
    }

    public ButtonDialogFragment setDismissOnBack(boolean dismissOnBack) {
        // Writes the field inherited from ListenerDialogFragment, which the back-key listener
        // reads in onViewCreated.
        this.dismissOnBack = dismissOnBack;
        return this;
    }

    public ButtonDialogFragment resetGravity() {
        this.gravityMode = 0;
        return this;
    }

    public static class ButtonDialogBuilder {
        /**
         * Passed to setCancelableFlag, which controls both back-cancel and touch-outside cancel.
         */
        protected boolean cancelable = true;
        protected boolean dismissOnBack = true;
        private CharSequence content;
        private View.OnClickListener leftListener;
        private String leftText;
        private String rightText;
        private View.OnClickListener rightListener;
        private boolean singleButton = false;
        private Context context;
        private String titleText;
        private String titleImage;

        public ButtonDialogBuilder(Context context) {
            this.context = context;
        }

        public ButtonDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public ButtonDialogBuilder setSingleButton(String rightText) {
            singleButton = true;
            this.rightText = rightText;
            // A no-op listener is still registered, so the click wrapper dismisses the dialog when
            // the single button is tapped.
            this.rightListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            };

            return this;
        }

        /**
         * Sets the right button's label together with the left button's handler; the right handler
         * stays as it was.
         */
        public ButtonDialogBuilder setRightTextLeftListener(String rightText, View.OnClickListener leftListener) {
            this.rightText = rightText;
            this.leftListener = leftListener;
            return this;
        }

        public ButtonDialogFragment build() {
            ButtonDialogFragment dialog = new ButtonDialogFragment();

            // A non-empty titleImage hides the text title and shows the image instead; otherwise
            // the text title shows, with a fixed default when titleText is empty.
            if (!TextUtils.isEmpty(titleImage)) {
                dialog.setViewVisibility(ResourceUtil.getViewId(context, "tv_title"), View.GONE);
                dialog.setViewVisibility(ResourceUtil.getViewId(context, "iv_title"), View.VISIBLE);
                dialog.setImage(ResourceUtil.getViewId(context, "iv_title"), titleImage);
            } else {
                dialog.setViewVisibility(ResourceUtil.getViewId(context, "tv_title"), View.VISIBLE);
                dialog.setViewVisibility(ResourceUtil.getViewId(context, "iv_title"), View.GONE);
                dialog.setViewText(ResourceUtil.getViewId(context, "tv_title"), TextUtils.isEmpty(titleText) ? "提示" : titleText);
            }

            dialog.setViewText(ResourceUtil.getViewId(context, "tv_content"), content);
            // Both labels fall back to fixed defaults when empty. The left button gets a handler
            // only when leftListener is set, so without one, tapping it neither runs code nor
            // dismisses.
            if (!singleButton) {
                dialog.setViewText(ResourceUtil.getViewId(context, "tv_left"), TextUtils.isEmpty(leftText) ? "取消" : leftText);
                dialog.setViewText(ResourceUtil.getViewId(context, "tv_right"), TextUtils.isEmpty(rightText) ? "确定" : rightText);
                if (leftListener != null) {
                    dialog.setClickListener(ResourceUtil.getViewId(context, "tv_left"), leftListener);
                }
            } else {
                // Single-button mode hides the left button and the divider view.
                dialog.setViewVisibility(ResourceUtil.getViewId(context, "tv_left"), View.GONE);
                dialog.setViewVisibility(ResourceUtil.getViewId(context, "v_line"), View.GONE);
                dialog.setViewText(ResourceUtil.getViewId(context, "tv_right"), TextUtils.isEmpty(rightText) ? "我知道了" : rightText);
            }

            if (rightListener != null) {
                dialog.setClickListener(ResourceUtil.getViewId(context, "tv_right"), rightListener);
            }
            dialog.setDismissOnBack(dismissOnBack);
            dialog.setCancelableFlag(cancelable);
            // Mode 0 keeps the theme's gravity.
            dialog.resetGravity();
            return dialog;
        }

        public ButtonDialogBuilder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public ButtonDialogBuilder setRightButton(String rightText, View.OnClickListener listener) {
            this.rightText = rightText;
            this.rightListener = listener;
            return this;
        }


    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            int width = 0;
            // The ratio branch takes priority over the margin and full-screen settings, and height
            // is WRAP_CONTENT (-2). With the defaults (ratio 1.0, margin 0, fullScreen and
            // matchParent false), the window is 280 dp wide.
            if (widthRatio != 1.0f) {
                width = (int) (ScreenUtils.getScreenSize(getActivity())[1] * widthRatio);
                window.setLayout(width, -2);

            } else if (horizontalMargin == 0) {
                if (fullScreen) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                } else {
                    window.setLayout(matchParent ? WindowManager.LayoutParams.MATCH_PARENT : ScreenUtils.dpToPx(getActivity(), 280),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }

            } else {
                // Element 0 of the screen size minus both margins; for example, 1080 with a margin
                // of 40 gives 1000.
                width = ScreenUtils.getScreenSize(getActivity())[0] - horizontalMargin * 2;
                window.setLayout(width, -2);
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Dim is set to either 0 or 0.7 on every start, overriding the theme.
            if (noDim) {
                attributes.dimAmount = 0f;
            } else {
                attributes.dimAmount = 0.7f;
            }
            window.setAttributes(attributes);
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Immersive flags and gravity are set before super, so onViewReady on the lifecycle
        // listener sees them. The maps are bound after super, so onViewReady gets the layout
        // before texts and handlers are applied.
        applyImmersiveFlags();
        applyGravity();
        super.onViewCreated(view, savedInstanceState);
        // cancelableFlag sets back-cancel and touch-outside cancel together.
        getDialog().setCancelable(cancelableFlag);
        getDialog().setCanceledOnTouchOutside(cancelableFlag);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    // Consumes the first back press when dismissOnBack is false, so the dialog
                    // stays open; other keys and repeated events fall through.
                    return !dismissOnBack;
                }
                return false;
            }
        });
        bindClickListeners(view);
        bindTexts(view);
        bindImages(view);
        bindVisibilities(view);
    }

    public ButtonDialogFragment setCancelableFlag(boolean cancelableFlag) {
        this.cancelableFlag = cancelableFlag;
        return this;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            // Any throwable is logged and dropped; showDialog still returns this fragment.
            super.show(fm, tag);
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }
}
