/*
 * Finds resources by name at runtime in the calling app's own package, so ids and layouts can be
 * used without compile-time references. getIdentifier returns 0 when nothing matches, and
 * findViewByName and inflateLayout pass that 0 on without checking it.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ResourceUtil {
    
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources()
            .getIdentifier(name, type, context.getPackageName());
    }

    public static View findViewByName(Activity activity, String name) {
        return activity.findViewById(getIdResId(activity, name));
    }

    public static View inflateLayout(Context context, String name) {
        int layoutRes = getLayoutResId(context, name);
        // Inflated with a null parent, so the root element's layout params are not applied until
        // the caller attaches the view.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public static int getIdResId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutResId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }
}
