/*
 * Standard confirm dialog built on BaseDialogFragment. CommonDialogBuilder collects an icon,
 * title, message, two optional buttons, cancel rules and a listener, and its show copies them into
 * a new fragment shown under a fixed tag. initViews, called from the base onViewCreated, shows or
 * hides each part depending on its content and wires each button to dismiss and then notify the
 * listener. onDismiss passes every dismissal, whatever its cause, to onDismissed. Because the base
 * show first removes a fragment with the same tag, showing a new one replaces any dialog still
 * open.
 */
package app.ui.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.click.ClickGuard;
import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class CommonDialogFragment extends BaseDialogFragment {
    private String title;
    private CharSequence message;
    private int iconRes;
    private String positiveText;
    private String negativeText;
    private boolean showPositive;
    private boolean showNegative;
    /**
     * May be null; each callback checks for that first.
     */
    private CommonDialogListener listener;
    private boolean touchOutsideCancelable;
    /**
     * Returned from getDimAmount; the builder leaves it at 0, so dialogs built there have no dim.
     */
    private float dimAmount;
    private boolean cancelableByUser;

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return touchOutsideCancelable;
    }

    @Override
    protected int getDefaultWidth() {
        // baseHeight is the base given to getAdaptedWidth, which uses it only in landscape; in
        // portrait the width comes from the screen width times scaleRatio.
        return getAdaptedWidth(app.params.ScreenUtils.baseHeight);
    }

    @Override
    protected String getPageName() {
        return "CommonDialogFragment";
    }

    @Override
    protected float getDimAmount() {
        return dimAmount;
    }

    @Override
    public boolean isCancelableByUser() {
        return cancelableByUser;
    }

    @Override
    protected void initViews() {
        // getView is non-null because the base calls initViews from onViewCreated; each id must
        // exist in the layout, since these views are used without null checks.
        View root = getView();
        ImageView icon = root.findViewById(ResourceUtil.getViewId("iv_dlg_icon"));
        TextView tvTitle = root.findViewById(ResourceUtil.getViewId("tv_dlg_title"));
        TextView tvMessage = root.findViewById(ResourceUtil.getViewId("tv_dlg_message"));
        View splitLine = root.findViewById(ResourceUtil.getViewId("view_split_line"));
        TextView btnNegative = root.findViewById(ResourceUtil.getViewId("btn_dlg_negative"));
        TextView btnPositive = root.findViewById(ResourceUtil.getViewId("btn_dlg_positive"));
        // The default iconRes of 0 hides the icon.
        if (iconRes > 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        if (showNegative) {
            btnNegative.setVisibility(View.VISIBLE);
            // An empty label falls back to a fixed default, as it does for the positive button.
            btnNegative.setText(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then calls back only if ClickGuard allows the click and a
                    // listener is set, so a rejected click still closes the dialog.
                    dismiss();
                    if (ClickGuard.isClickAllowed() && listener != null) {
                        listener.onCancel();
                    }
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        if (showPositive) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (ClickGuard.isClickAllowed() && listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }
        // The divider shows only when both buttons are visible.
        splitLine.setVisibility(showPositive && showNegative ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8) > ScreenUtils.dpToPx(getActivity(), 276.0f)) {
            ScreenUtils.dpToPx(getActivity(), 276.0f);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base onDismiss, which fires the OnDismissListener first.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public int getLayoutId() {
        // Resolved by name on each call.
        return ResourceUtil.getLayoutId("mpg_common_dialog_fragment");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setReservedFlag(boolean reservedFlag) {
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setCancelableByUser(boolean cancelableByUser) {
        this.cancelableByUser = cancelableByUser;
    }

    public void setTouchOutsideCancelable(boolean touchOutsideCancelable) {
        this.touchOutsideCancelable = touchOutsideCancelable;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setShowPositive(boolean showPositive) {
        this.showPositive = showPositive;
    }


    public static class CommonDialogBuilder {
        private String title;
        /**
         * Defaults: both buttons shown, touch-outside and user cancel allowed, no icon.
         */
        private boolean showNegative = true;
        private boolean showPositive = true;
        private CharSequence message;
        private int iconRes;
        private String positiveText;
        private String negativeText;
        private CommonDialogListener listener;
        private boolean reservedFlag = true;
        private boolean touchOutsideCancelable = true;
        private float dimAmount;
        private boolean cancelableByUser = true;

        public CommonDialogBuilder() {
        }

        public CommonDialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public CommonDialogBuilder setListener(CommonDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonDialogBuilder setNegativeButton(String negativeText, boolean show) {
            this.showNegative = show;
            this.negativeText = negativeText;
            return this;
        }


        public CommonDialogBuilder setCancelableByUser(boolean cancelable) {
            this.cancelableByUser = cancelable;
            return this;
        }

        /**
         * Each call creates a new fragment and passes its settings through setters, not the
         * argument Bundle, so parseArguments gets none.
         */
        public void show(FragmentManager fm) {
            CommonDialogFragment fragment = new CommonDialogFragment();
            fragment.setTitle(title);
            fragment.setMessage(message);
            fragment.setIconRes(iconRes);
            fragment.setReservedFlag(reservedFlag);
            fragment.setTouchOutsideCancelable(touchOutsideCancelable);
            fragment.setDimAmount(dimAmount);
            fragment.setListener(listener);
            fragment.setPositiveText(positiveText);
            fragment.setShowPositive(showPositive);
            fragment.setNegativeText(negativeText);
            fragment.setShowNegative(showNegative);
            fragment.setCancelableByUser(cancelableByUser);
            // The fixed tag lets the base show remove an earlier instance first.
            fragment.show(fm, "CommonDialogFragment");
        }

        public CommonDialogBuilder setTouchOutsideCancelable(boolean cancelable) {
            this.touchOutsideCancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setPositiveButton(String positiveText, boolean show) {
            this.showPositive = show;
            this.positiveText = positiveText;
            return this;
        }

        public CommonDialogBuilder setReservedFlag(boolean reservedFlag) {
            this.reservedFlag = reservedFlag;
            return this;
        }
    }

    public static CommonDialogBuilder newBuilder() {
        return new CommonDialogBuilder();
    }

    /**
     * onConfirm and onCancel come from button taps that ClickGuard allows; onDismissed comes on
     * every dismissal.
     */
    public interface CommonDialogListener {
        void onConfirm();

        void onDismissed();

        void onCancel();
    }

}
