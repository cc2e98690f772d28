package app.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * OAID of devices that flag their id support in a system property and serve the id from a
 * system content provider.
 */
public class OaidSupport {

    private static final String SUPPORT_PROPERTY = "persist.sys.identifierid.supported";
    private static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    /**
     * True when the system property is "1".
     */
    public static boolean isSupported() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return "1".equals(get.invoke(null, SUPPORT_PROPERTY, "0"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The id in the provider's "value" column, or null.
     */
    public static String getOaid(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(OAID_URI, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            // no provider on this device
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
