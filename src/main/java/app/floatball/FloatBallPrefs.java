/*
 * Stores two flags through CacheStore under the app context: whether the floating ball guide was
 * shown, and whether the red dot still needs to be read. If nothing has been stored yet,
 * hasShownGuide returns false and needReadDot returns true.
 */
package app.floatball;

import app.util3.AppContext;
import app.util3.CacheStore;

public class FloatBallPrefs {

    private static final String KEY_HAS_SHOW_FLOAT_BALL_GUIDE = "key_has_show_float_ball_guide";
    private static final String KEY_NEED_READ_DOT = "key_need_read_dot";

    public static void setNeedReadDot(boolean needReadDot){
        CacheStore.putBoolean(AppContext.getContext(), KEY_NEED_READ_DOT, needReadDot);
    }

    public static boolean hasShownGuide(){
        return CacheStore.getBoolean(AppContext.getContext(),
                KEY_HAS_SHOW_FLOAT_BALL_GUIDE, false);
    }

    public static void markGuideShown(){
        CacheStore.putBoolean(AppContext.getContext(), KEY_HAS_SHOW_FLOAT_BALL_GUIDE, true);
    }

    public static boolean needReadDot() {
        // The default of true means a fresh install reports that the red dot still needs reading.
        return CacheStore.getBoolean(AppContext.getContext(), KEY_NEED_READ_DOT, true);
    }
}
