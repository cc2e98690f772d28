/*
 * An EditText that starts in masked password mode and draws a show/hide icon at its end. A touch
 * on that icon's strip switches between masked and visible text. togglePasswordVisible changes the
 * input type through applyInputType and redraws the icon to match, and onTouchEvent decides when a
 * touch hits the icon. The visible flag is written into a PwdSavedState on save and read back on
 * restore, so the mode survives recreation of the view.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import app.util3.Logger;
import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class PasswordEditText extends EditText {

    /**
     * Field initializers run after super() returns and before initPasswordMode, so these ids are
     * resolved by the time the first icon is drawn.
     */
    private final int showIconRes = ResourceUtil.getDrawableId("mpg_icon_pwd_show");
    private final int hideIconRes = ResourceUtil.getDrawableId("mpg_icon_pwd_hide");
    private boolean passwordVisible;
    /**
     * When non-null, the icon works as a touch target, and onTouchEvent sizes the hit strip from
     * its bounds.
     */
    private Drawable endDrawable;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPasswordMode();
    }

    /**
     * 应用输入类型并刷新光标位置
     * @param visible 是否可见
     */
    private void applyInputType(boolean visible) {
        setInputType(visible
                ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Changing the input type can move the cursor, so it is put back at the end of the text
        // after each switch.
        setSelection(getText().length());
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisible() {
        passwordVisible = !passwordVisible;
        applyInputType(passwordVisible);
        updateEndIcon(true);
    }

    /**
     * 更新右侧的可见性切换图标
     */
    private void updateEndIcon(boolean hasFocus) {
        if (hasFocus) {
            // Shows the show icon while the text is visible and the hide icon while it is masked.
            Drawable drawable = getContext().getDrawable(passwordVisible?showIconRes:hideIconRes);
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            endDrawable = drawable;
        } else {
            endDrawable = null;
        }
    }

    /**
     * 初始化密码输入框的掩码模式
     */
    public void initPasswordMode() {
        setCompoundDrawablePadding(ScreenUtils.dp2px(getContext(), 2.0F));
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        updateEndIcon(true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state made by onSaveInstanceState. super is restored first so the
        // text is back before applyInputType places the cursor.
        PwdSavedState savedState = (PwdSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        passwordVisible = savedState.isPasswordVisible();
        applyInputType(passwordVisible);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new PwdSavedState(superState, passwordVisible);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (endDrawable == null) {
            return super.onTouchEvent(event);
        } else {

            Rect originKeDrawBounds = endDrawable.getBounds();
            //是否触摸到图片
            int evX = (int) event.getX();
            // The hit strip is the rightmost icon width of the view. With a width of 600 px and a
            // 48 px icon, touches at x >= 552 toggle.
            int endCoeX = getWidth() - originKeDrawBounds.width();
            Logger.log("x:"+evX+">>leftIcon:"+endCoeX);
            if (evX >= endCoeX) {
                togglePasswordVisible();
                // The event is turned into a cancel and is not consumed, and super is skipped, so
                // the default editing handling does not run for this touch.
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
            return super.onTouchEvent(event);
        }
    }

    protected static class PwdSavedState extends  BaseSavedState {
        private final boolean visibleState;

        private PwdSavedState(Parcelable superState, boolean visible) {
            super(superState);
            this.visibleState = visible;
        }

        private PwdSavedState(Parcel source) {
            super(source);
            // Reads the flag from the same position where writeToParcel wrote it, right after the
            // parent state.
            this.visibleState = source.readByte() != 0;
        }

        public boolean isPasswordVisible() {
            return visibleState;
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (visibleState ? 1 : 0));
        }

        /**
         * Parcelable requires this public CREATOR so the system can rebuild the state from a
         * parcel.
         */
        public static final Creator<PwdSavedState> CREATOR = new Creator<PwdSavedState>() {
            @Override
            public PwdSavedState createFromParcel(Parcel in) {
                return new PwdSavedState(in);
            }

            @Override
            public PwdSavedState[] newArray(int size) {
                return new PwdSavedState[size];
            }
        };
    }
}
