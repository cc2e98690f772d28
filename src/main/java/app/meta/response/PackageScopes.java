/*
 * Lists the allowed app types "app" and "game", filled in a static initializer; normalize returns
 * its input unchanged and isAllowed tests membership in the list.
 */
package app.meta.response;

import java.util.ArrayList;
import java.util.List;

public abstract class PackageScopes {
    public static List allowedTypes;
    
    public static String normalize(String type) {
        return type;
    }
    
    public static boolean isAllowed(String type) {
        return allowedTypes.contains(type);
    }

    static {
        allowedTypes = new ArrayList<>();
        allowedTypes.add("app");
        allowedTypes.add("game");
    }
}
