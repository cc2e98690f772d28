package app.util3;

import android.content.Context;

/**
 * The screen sizes of {@link ScreenUtils}, for code whose own class is also named ScreenUtils.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
