package app.util3;

import org.json.JSONArray;

public final class JsonArrayUtil {

    private JsonArrayUtil() {
    }

    /**
     * The array's values in order; a null array gives an empty one.
     */
    public static Object[] toObjectArray(JSONArray array) {
        if (array == null) {
            return new Object[0];
        }
        Object[] values = new Object[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.opt(i);
        }
        return values;
    }
}
