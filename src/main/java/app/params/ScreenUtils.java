/*
 * Scales design pixel sizes against an 812-pixel reference, using the current screen width or
 * height.
 */
package app.params;

import app.util3.AppContext;
import app.util3.DisplayUtil;

public class ScreenUtils {

    public static float scaleRatio = 0.8f;
    public static int baseHeight = 276;

    public static int scaleWidth(int basePx) {
        int screenWidth = DisplayUtil.getScreenWidth(AppContext.getContext());
        // Multiplying before dividing keeps precision, and the result is truncated. For example,
        // 100 at a width of 1624 gives 100*1624/812 = 200.
        return basePx * screenWidth / 812;
    }

    public static int scale(int basePx, int screenSize) {
        return basePx * screenSize / 812;
    }

    public static int scaleHeight(int basePx) {
        int screenHeight = DisplayUtil.getScreenHeight(AppContext.getContext());
        return scale(basePx, screenHeight);
    }
}
