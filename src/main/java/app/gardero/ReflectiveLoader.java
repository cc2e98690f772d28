/*
 * Base class for loading classes by name, without initialising them, through the GardeRo context's
 * class loader; loadClass gives null when no context is available.
 */
package app.gardero;

import android.content.Context;

public class ReflectiveLoader {

    protected Class<?> loadClass(String name) throws ClassNotFoundException {
        Context context = GardeRoProvider.getSdk().getContext();
        if (context == null) {
            return null;
        }
        return Class.forName(name, false, context.getClassLoader());
    }
}
