/*
 * Builds an explicit intent for another app's entry activity. It carries the SDK version, the
 * caller package, the app key, the business code, the shared session id, and a checksum over those
 * same values.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;

public abstract class EntryIntents {
    
    public static Intent createEntryIntent(Context context, String appKey, String bizCode) {
        Intent intent = new Intent();
        intent.putExtra("meta_req_sdk_version", 10100);

        String packageName = context.getPackageName();
        intent.putExtra("meta_req_caller_package", packageName);
        intent.putExtra("meta_req_app_key", appKey);
        intent.putExtra("meta_req_biz_code", bizCode);
        // Uses the cached session id, so the extra and the checksum agree; calling
        // SessionIds.reset before the next call produces a new id.
        String sessionId = SessionIds.getSessionId();
        intent.putExtra("meta_req_sessionId", sessionId);
        intent.putExtra("meta_req_checksum", 
            Checksums.buildChecksum(10100, packageName, appKey, sessionId));
            
        intent.setClassName("com.meta.box", "com.meta.box.ui.entry.MetaEntryActivity");
        return intent;
    }
}
