/*
 * Reads the OAID synchronously by querying a content provider URI and taking the device_ids_grndid
 * column of the first row. The result is null if the context is null, the query gives no cursor,
 * or the cursor has no rows.
 */
package app.deviceid.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.context.label.ContextLabelProvider;

public class NubiaOaidSource implements ContextLabelProvider {
    @Override
    public String getLabel(Context context) {
        if (context == null) {
            return null;
        }

        // 通过ContentProvider获取oaid
        String oaid = null;
        Uri uri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                oaid = cursor.getString(cursor.getColumnIndex("device_ids_grndid"));
            }
            cursor.close();
        }

        return oaid;
    }
}
