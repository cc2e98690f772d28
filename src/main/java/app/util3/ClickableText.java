package app.util3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

/**
 * Styled text built piece by piece.
 */
public final class ClickableText {

    private ClickableText() {
    }

    /**
     * Each append adds a piece; every style set afterwards applies to the last appended piece.
     * A clickable piece needs LinkMovementMethod on its TextView.
     */
    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int start;
        private int end;

        public Builder append(CharSequence piece) {
            start = text.length();
            text.append(piece == null ? "" : piece);
            end = text.length();
            return this;
        }

        public Builder appendText(CharSequence piece) {
            return append(piece);
        }

        public Builder setColor(String color) {
            return setForegroundColor(Color.parseColor(color));
        }

        public Builder color(String color) {
            return setColor(color);
        }

        public Builder setForegroundColor(String color) {
            return setColor(color);
        }

        public Builder setForegroundColor(int color) {
            return span(new ForegroundColorSpan(color));
        }

        public Builder setAbsoluteSize(int px) {
            return span(new AbsoluteSizeSpan(px));
        }

        public Builder setTextSizePx(int px) {
            return setAbsoluteSize(px);
        }

        public Builder setBold(boolean bold) {
            return bold ? span(new StyleSpan(Typeface.BOLD)) : this;
        }

        /**
         * Makes the last piece clickable, underlined or not. Its colour stays as set.
         */
        public Builder setClickListener(final View.OnClickListener listener, final boolean underline) {
            return span(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(underline);
                }
            });
        }

        /**
         * Adds a zero-width space after the last piece, outside it, so a tap on the empty space
         * after a link that ends a line does not reach the link.
         */
        public Builder endClickable() {
            text.append("\u200b");
            return this;
        }

        public SpannableStringBuilder build() {
            return text;
        }

        public SpannableStringBuilder create() {
            return build();
        }

        private Builder span(Object span) {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
    }
}
