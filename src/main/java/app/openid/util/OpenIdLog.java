/*
 * Formats group-tagged key/value debug lines and writes them to the Android log under the "OpenId"
 * tag, but only while the static DEBUG flag is on.
 */
package app.openid.util;

import android.util.Log;

public class OpenIdLog {
    public static boolean DEBUG = false;

    public static String formatPair(Object key, Object val) {
        return String.format("%s:%s", key == null ? "" : key, val == null ? "" : val);
    }

    /**
     * Arguments are taken two at a time as key and value, and a trailing odd argument is appended
     * bare. For example, ("g", "a", 1, "b") gives "[g] a:1,b", while four arguments give "[g]
     * a:1,b:2" with no trailing comma. A null group prints as "-", and a null group with a null
     * array gives "".
     */
    public static String format(String group, Object... objs) {
        if (group == null && objs == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String name = group == null ? "-" : group;
        sb.append(String.format("[%s] ", name));

        if (objs != null) {
            int n = objs.length;
            int i = 0;
            for (; i + 1 < objs.length; i += 2) {
                sb.append(formatPair(objs[i], objs[i + 1]));
                if (i + 1 < n - 1) {
                    sb.append(",");
                }
            }
            // 判断末尾单个元素，和i=n-1的位置关系
            if (i == objs.length - 1) {
                sb.append(objs[i]);
            }
        }
        return sb.toString();
    }

    public static void log(String group, Object... args) {
        if (DEBUG) {
            Log.d("OpenId", format(group, args));
        }
    }
}
