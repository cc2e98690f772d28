package app.util3;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The root views of all windows of this process (activities, dialogs, popups), read from the
 * framework's window list; null when it cannot be read.
 */
public final class ViewScanner {

    private ViewScanner() {
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<View> getViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = global.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            Object list = views.get(instance);
            return list == null ? null : new ArrayList<>((List<View>) list);
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        }
    }

    public static ArrayList<View> getWindowViews() {
        return getViews();
    }
}
