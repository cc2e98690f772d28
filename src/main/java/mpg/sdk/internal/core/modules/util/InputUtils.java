package mpg.sdk.internal.core.modules.util;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input field set-up shared by the account views.
 */
public class InputUtils {

    /**
     * Masks the text and accepts only printable ASCII characters other than the space.
     */
    public static void setupPasswordInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    boolean allowed = c > ' ' && c < 127;
                    if (!allowed && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (allowed && kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the input as typed
                return kept;
            }
        }});
    }
}
